package ru.belvidor

/**
 * Reads abdomenCm, which may be null, from a BodyMeasurement as a function object.
 */
internal object MeasurementAbdomenSelector : (BodyMeasurement) -> Double? {
            override fun invoke(item: BodyMeasurement) = item.abdomenCm
        }
