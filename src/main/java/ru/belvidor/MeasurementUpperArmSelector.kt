/*
 * Reads upperArmCm, which may be null, from a BodyMeasurement as a function object.
 */
package ru.belvidor

internal object MeasurementUpperArmSelector : (BodyMeasurement) -> Double? {
            override fun invoke(item: BodyMeasurement) = item.upperArmCm
        }
