/*
 * Binds a history container, the activity and one MedicalTest so that showLabTestPageRefresh can
 * run later as a plain no-argument callback.
 */
package ru.belvidor

import android.widget.LinearLayout

internal class LabTestRefreshAction(
            private val history: LinearLayout,
            private val activity: MainActivity,
            private val test: MedicalTest
        ) : () -> Unit {
            override fun invoke() {
                showLabTestPageRefresh(history, activity, test)
            }
        }
