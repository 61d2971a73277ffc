/*
 * Reads hipsCm, which may be null, from a BodyMeasurement as a function object.
 */
package ru.belvidor

internal object MeasurementHipsSelector : (BodyMeasurement) -> Double? {
            override fun invoke(item: BodyMeasurement) = item.hipsCm
        }
