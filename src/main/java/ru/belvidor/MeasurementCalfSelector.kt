/*
 * Reads calfCm, which may be null, from a BodyMeasurement as a function object.
 */
package ru.belvidor

internal object MeasurementCalfSelector : (BodyMeasurement) -> Double? {
            override fun invoke(item: BodyMeasurement) = item.calfCm
        }
