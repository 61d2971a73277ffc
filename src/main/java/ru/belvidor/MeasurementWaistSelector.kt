/*
 * Reads waistCm, which may be null, from a BodyMeasurement as a function object.
 */
package ru.belvidor

internal object MeasurementWaistSelector : (BodyMeasurement) -> Double? {
            override fun invoke(item: BodyMeasurement) = item.waistCm
        }
