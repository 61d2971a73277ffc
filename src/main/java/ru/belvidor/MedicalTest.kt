/*
 * Immutable data record describing a medical test by key, title, default unit and group.
 */
package ru.belvidor

data class MedicalTest(
    val key: String,
    val title: String,
    val defaultUnit: String,
    val group: String,
    val note: String
)
