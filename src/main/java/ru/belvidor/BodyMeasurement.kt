/*
 * One dated set of body girths in centimetres; each may be null.
 */
package ru.belvidor

data class BodyMeasurement(
    val date: String,
    val waistCm: Double?,
    val abdomenCm: Double?,
    val chestCm: Double?,
    val hipsCm: Double?,
    val neckCm: Double?,
    val upperArmCm: Double?,
    val thighCm: Double?,
    val calfCm: Double?,
)
