package ru.belvidor

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import java.time.LocalDate

/**
 * Forwards radio selection changes to onRadioGroupChecked, together with the views and date
 * captured at construction, so the handler reads the form's current state instead of only the
 * checked id.
 */
class MainActivityCheckedChangeListener(
            private val layout: LinearLayout,
            private val firstField: EditText,
            private val valueView: TextView,
            private val detailView: TextView,
            private val activity: MainActivity,
            private val map: Map<WorkoutType, RadioButton>,
            private val group: RadioGroup,
            private val secondField: EditText,
            private val date: LocalDate,
            private val thirdField: EditText
        ) : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // this.group is the group captured at construction; the unqualified group is the
                // one the event came from, passed alongside checkedId.
                onRadioGroupChecked(
                    layout,
                    firstField,
                    valueView,
                    detailView,
                    activity,
                    map,
                    this.group,
                    secondField,
                    date,
                    thirdField,
                    group,
                    checkedId
                )
            }
        }
