/*
 * Sorts MealEntry items by their consumedAt value, smallest first, using Kotlin's compareValues.
 */
package ru.belvidor

class ConsumedAtComparator : Comparator<MealEntry> {
                /**
                 * Orders meals by consumedAt ascending.
                 */
                override fun compare(a: MealEntry, b: MealEntry): Int = compareValues(a.consumedAt, b.consumedAt)
            }
