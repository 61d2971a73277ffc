/*
 * A TextView whose measured height is never less than the bottom of its last text line plus
 * padding and a small margin.
 */
package ru.belvidor

import android.widget.TextView

class MultilineTextView(
            private val activity: MainActivity
        ) : TextView(activity) {
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                // Считаем реальную высоту текста по последней строке и при нехватке увеличиваем высоту блока.
                val layout = layout ?: return
                if (layout.lineCount <= 0) return
                // For example, a last-line bottom of 120 px, paddings of 8 and 8, and dp(5) of 10
                // give 146 px.
                val contentHeight = layout.getLineBottom(layout.lineCount - 1) +
                    compoundPaddingTop + compoundPaddingBottom + activity.dp(5)
                if (measuredHeight < contentHeight) {
                    setMeasuredDimension(measuredWidth, contentHeight)
                }
            }
        }
