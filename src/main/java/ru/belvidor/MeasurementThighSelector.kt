/*
 * Reads thighCm, which may be null, from a BodyMeasurement as a function object.
 */
package ru.belvidor

internal object MeasurementThighSelector : (BodyMeasurement) -> Double? {
            override fun invoke(item: BodyMeasurement) = item.thighCm
        }
