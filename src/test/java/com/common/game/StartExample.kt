/*
 * Runs one full start the way the tests do: prepare, launch through setup, then a wait until the
 * game's WebView exists. It prints the activity's lifecycle state, whether the start view is shown
 * and the page URL loaded, and asserts nothing.
 */
package com.common.game

import android.view.View
import com.common.game.ui.widget.StartView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start on its host here (mvn test -Dtest=StartExample): the game server's stand-in, the
 * permissions granted as a user would, MainActivity through its lifecycle, then what the screen holds.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        Host.prepare()
        val activity = Host.launch().get()
        // Waits for the WebView, so the printed URL reflects the game page actually being loaded.
        Host.runUntil { Host.webView(activity) != null }
        val startView = activity.findViewById<StartView>(R.id.sv_main_start)
        // After setup the state is expected to be RESUMED.
        println("MainActivity: ${activity.lifecycle.currentState}")
        println("Start view: " + if (startView.visibility == View.VISIBLE) "shown" else "gone")
        println("Game page loaded: " + shadowOf(Host.webView(activity)).lastLoadedUrl)
    }
}
