/*
 * Test helpers that open the app and work its views by what a user sees: visible texts and field
 * hints. After every tap or typed value the main looper is idled, so posted UI work has run before
 * the next check. Lookups search the topmost views first, so an open page or dialog wins over the
 * tab content under it.
 */
package ru.belvidor

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Opens the app as its launcher does, with the step permission granted. */
fun launch(): MainActivity {
    // Granted before the activity starts, so it starts the step service instead of asking for the
    // permission.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

fun database() = AppDatabase(RuntimeEnvironment.getApplication())

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * The window's root view, which holds the tab content, the bottom bar and any page opened over
 * them.
 */
val MainActivity.screen: View get() = window.decorView

fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

/** Views in reading order. */
fun View.views(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).views() } else emptyList()

/** What is on top comes first: the last page opened, then the bottom bar, then the tab content. */
fun View.topFirst(): List<TextView> = views().reversed().filterIsInstance<TextView>().filter { it.isShown }

/**
 * Shown texts in reading order, the form error messages print.
 */
fun View.texts(): List<String> = views().filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

/**
 * Matches any shown text that contains part.
 */
fun View.find(part: String): TextView =
    topFirst().firstOrNull { it.text.contains(part) }
        ?: throw AssertionError("«$part» is not on the screen: ${texts()}")

fun View.has(part: String) = texts().any { it.contains(part) }

fun View.click(label: String) {
    val view = topFirst().firstOrNull { it.text.toString() == label }
        ?: throw AssertionError("no «$label» to tap: ${texts()}")
    (if (view.hasOnClickListeners() || view is CompoundButton) view else view.parent as View).performClick()
    idle()
}

/**
 * Exact hint match, top first; first throws if there is none.
 */
fun View.field(hint: String): EditText =
    topFirst().filterIsInstance<EditText>().first { it.hint == hint }

fun View.type(hint: String, value: String) {
    // setText sets off the field's text listeners, and idle lets what they post run.
    field(hint).setText(value)
    idle()
}
