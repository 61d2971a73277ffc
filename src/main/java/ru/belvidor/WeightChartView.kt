/*
 * Draws a weight history as a line chart with a horizontal goal line. setData and setDarkTheme
 * change the data or the paint colours and then invalidate, so onDraw renders again. onDraw maps
 * each weight linearly into a plot area inset from the view edges and spaces the points evenly
 * from left to right in list order. With no data it shows a hint text, and with one value it draws
 * a single centred dot.
 */
package ru.belvidor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import kotlin.math.max
import kotlin.math.min

class WeightChartView(context: Context) : View(context) {

    private var values: List<Double> = emptyList()
    /**
     * Goal used until setData supplies one.
     */
    private var goal: Double = 75.0
    private var darkTheme = false

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(36, 107, 253)
        strokeWidth = 4f
        style = Paint.Style.STROKE
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(36, 107, 253)
        style = Paint.Style.FILL
    }
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(224, 229, 236)
        strokeWidth = 1f
    }
    private val goalPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(49, 164, 112)
        strokeWidth = 2f
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(101, 117, 139)
        textSize = 30f
    }

    /**
     * Switches all five paints between the light and dark palettes; the dot colour always follows
     * the line colour.
     */
    fun setDarkTheme(enabled: Boolean) {
        darkTheme = enabled
        linePaint.color = if (enabled) Color.rgb(108, 157, 255) else Color.rgb(36, 107, 253)
        dotPaint.color = linePaint.color
        gridPaint.color = if (enabled) Color.rgb(54, 63, 75) else Color.rgb(224, 229, 236)
        goalPaint.color = if (enabled) Color.rgb(91, 203, 149) else Color.rgb(49, 164, 112)
        textPaint.color = if (enabled) Color.rgb(166, 177, 191) else Color.rgb(101, 117, 139)
        invalidate()
    }

    fun setData(weights: List<Double>, goalWeight: Double) {
        values = weights
        goal = goalWeight
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (values.isEmpty()) {
            canvas.drawText("Добавьте измерения веса", 24f, height / 2f, textPaint)
            return
        }
        // Plot area in pixels, inset from the view edges, with the widest margin on the left.
        val left = 60f
        val right = width - 24f
        val top = 30f
        val bottom = height - 42f
        // Value range always includes the goal, padded by 1 on each side
        val maxValue = max(values.maxOrNull() ?: goal, goal) + 1.0
        val minValue = min(values.minOrNull() ?: goal, goal) - 1.0
        // With weights 80 and 82 and goal 75, the range runs from 74 to 83, so the span is 9.
        val span = (maxValue - minValue).coerceAtLeast(1.0)

        // Four grid lines at 0, 1/3, 2/3 and the full height of the plot area.
        repeat(4) { i ->
            val y = top + (bottom - top) * i / 3f
            canvas.drawLine(left, y, right, y, gridPaint)
        }

        // Values map linearly, with minValue at bottom and maxValue at top; goal 75 with min 74,
        // span 9 and a 300 px plot sits about 33 px above bottom.
        val goalY = bottom - ((goal - minValue) / span * (bottom - top)).toFloat()
        canvas.drawLine(left, goalY, right, goalY, goalPaint)
        // The label sits 8 px above the goal line but no higher than 6 px above the plot top.
        canvas.drawText("цель ${"%.1f".format(goal)}", left, (goalY - 8f).coerceAtLeast(top - 6f), textPaint)

        // A single point is centred, because the spacing below divides by size minus 1, which is
        // zero here.
        if (values.size == 1) {
            canvas.drawCircle((left + right) / 2f, bottom - ((values[0] - minValue) / span * (bottom - top)).toFloat(), 7f, dotPaint)
            return
        }

        var previousX = left
        var previousY = bottom - ((values.first() - minValue) / span * (bottom - top)).toFloat()
        canvas.drawCircle(previousX, previousY, 6f, dotPaint)
        values.drop(1).forEachIndexed { index, value ->
            val x = left + (right - left) * (index + 1) / (values.size - 1)
            val y = bottom - ((value - minValue) / span * (bottom - top)).toFloat()
            canvas.drawLine(previousX, previousY, x, y, linePaint)
            canvas.drawCircle(x, y, 6f, dotPaint)
            previousX = x
            previousY = y
        }
    }

}
