/*
 * Pairs a title with a list of text entries as one value.
 */
package ru.belvidor

/**
 * Generated equals, hashCode and copy use both title and items.
 */
data class MedicineSection(val title: String, val items: List<String>)
