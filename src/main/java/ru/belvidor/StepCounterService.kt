/*
 * Runs as a foreground service that listens to the device's cumulative step-counter sensor and
 * adds each reading's increase to today's step total in AppDatabase. onCreate creates the
 * notification channel and enters the foreground before registering the listener, and stops the
 * service when no step counter exists. Each sensor event compares the raw count with the last raw
 * value kept in private SharedPreferences, saves the new raw value and date there, and broadcasts
 * the resulting daily total to the app's own package only.
 */
package ru.belvidor

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.IBinder
import java.time.LocalDate

class StepCounterService : Service(), SensorEventListener {

    private lateinit var db: AppDatabase
    private lateinit var sensorManager: SensorManager
    private var stepSensor: Sensor? = null

    override fun onCreate() {
        super.onCreate()
        db = AppDatabase(this)
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)

        createNotificationChannel()
        // Foreground status is set before the sensor check, so it is already in place on the path
        // that calls stopSelf.
        startForeground(NOTIFICATION_ID, buildNotification())

        val sensor = stepSensor
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        } else {
            stopSelf()
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent itself
     * is ignored.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null || event.sensor?.type != Sensor.TYPE_STEP_COUNTER) return
        if (event.values.isEmpty()) return

        // The step counter reports a cumulative float count since boot, which is truncated to a
        // Long and clamped at zero.
        val rawSteps = event.values[0].toLong().coerceAtLeast(0L)
        val today = LocalDate.now().toString()
        val prefs = getSharedPreferences(PREFS, MODE_PRIVATE)
        val hasLastRaw = prefs.contains(KEY_LAST_RAW)
        // On the very first event no baseline exists, so lastRaw defaults to rawSteps and
        // hasLastRaw is false; that event only sets the baseline and adds nothing.
        val lastRaw = prefs.getLong(KEY_LAST_RAW, rawSteps)
        // Counter resets (e.g. after reboot) and implausible jumps add nothing
        var deltaSteps = if (hasLastRaw && rawSteps >= lastRaw) rawSteps - lastRaw else 0L
        // Example: a baseline of 5000 and a reading of 5300 add 300, a reading of 120 after a
        // reboot adds 0, and a jump of 150000 is discarded.
        if (deltaSteps > MAX_REASONABLE_DELTA) deltaSteps = 0L

        val currentSteps = db.getMetric(today)?.steps ?: 0
        // Today's stored total, or 0 when there is no row, plus the delta, is capped: 199900 plus
        // 300 becomes 200000.
        val newSteps = (currentSteps.toLong() + deltaSteps).coerceIn(0L, MAX_DAILY_STEPS.toLong()).toInt()
        if (deltaSteps > 0L) db.upsertMetric(today, null, newSteps)

        // The baseline moves on every event, including resets and discarded jumps, so the next
        // delta is measured from this reading.
        prefs.edit()
            .putLong(KEY_LAST_RAW, rawSteps)
            .putString(KEY_LAST_DATE, today)
            .apply()

        // The broadcast is sent even when nothing was added, carrying the capped total.
        sendBroadcast(Intent("ru.belvidor.STEPS_UPDATED")
            .setPackage(packageName)
            .putExtra("steps", newSteps))
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    override fun onDestroy() {
        sensorManager.unregisterListener(this)
        super.onDestroy()
    }

    private fun createNotificationChannel() {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Автоматический шагомер",
            NotificationManager.IMPORTANCE_MIN
        ).apply {
            description = "Фоновый подсчёт шагов для приложения «Мой вес»"
            setShowBadge(false)
        }
        manager.createNotificationChannel(channel)
    }

    private fun buildNotification(): Notification {
        // Tapping the notification opens MainActivity; the PendingIntent is immutable.
        val openIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_steps)
            .setContentTitle("Мой вес — шагомер")
            .setContentText("Шаги считаются автоматически")
            .setContentIntent(openIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "myves_step_counter"
        private const val NOTIFICATION_ID = 108
        private const val PREFS = "step_counter_state"
        private const val KEY_LAST_RAW = "last_raw"
        private const val KEY_LAST_DATE = "last_date"
        /**
         * A single event that adds more than this many steps is treated as a glitch and counts as
         * zero.
         */
        private const val MAX_REASONABLE_DELTA = 100_000L
        /**
         * Upper bound for one day's stored total.
         */
        private const val MAX_DAILY_STEPS = 200_000
    }
}
