/*
 * One numeric result for a test key, with unit and note.
 */
package ru.belvidor

data class LabResult(
    val id: Long,
    val testKey: String,
    val date: String,
    val value: Double,
    val unit: String,
    val note: String,
    val createdAt: Long,
)
