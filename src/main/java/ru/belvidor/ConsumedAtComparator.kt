package ru.belvidor

import kotlin.comparisons.compareValues

class ConsumedAtComparator : Comparator<MealEntry> {
                /**
                 * Orders meals by consumedAt ascending; a null time sorts first.
                 */
                override fun compare(a: MealEntry, b: MealEntry): Int = compareValues(a.consumedAt, b.consumedAt)
            }
