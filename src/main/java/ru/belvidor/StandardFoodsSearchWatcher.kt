/*
 * Re-renders the standard foods results container for the given date on every text change, using
 * the current text as the query.
 */
package ru.belvidor

import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout
import java.time.LocalDate

class StandardFoodsSearchWatcher(
            private val results: LinearLayout,
            private val activity: MainActivity,
            private val date: LocalDate
        ) : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null CharSequence becomes an empty query rather than being skipped.
                showStandardFoodsDialogRenderFoods(results, activity, date, s?.toString().orEmpty())
            }
            override fun afterTextChanged(s: Editable?) = Unit
        }
