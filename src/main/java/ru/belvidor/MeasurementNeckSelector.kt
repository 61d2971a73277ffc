/*
 * Reads neckCm, which may be null, from a BodyMeasurement as a function object.
 */
package ru.belvidor

internal object MeasurementNeckSelector : (BodyMeasurement) -> Double? {
            override fun invoke(item: BodyMeasurement) = item.neckCm
        }
