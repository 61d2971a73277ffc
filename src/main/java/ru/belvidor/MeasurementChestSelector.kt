/*
 * Reads chestCm, which may be null, from a BodyMeasurement as a function object.
 */
package ru.belvidor

internal object MeasurementChestSelector : (BodyMeasurement) -> Double? {
            override fun invoke(item: BodyMeasurement) = item.chestCm
        }
