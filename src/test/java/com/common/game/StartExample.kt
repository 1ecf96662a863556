package com.common.game

import android.Manifest
import android.content.pm.PermissionInfo
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.common.game.ui.activity.MainActivity
import com.common.game.ui.widget.StartView
import gameserver.GameServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start on its host here: the game server's stand-in, the permissions granted as a user
 * would, MainActivity through its lifecycle, then what the screen holds.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        GameServer.start(app.getString(R.string.server_url))
        // The device's own definitions of the runtime permissions that the app asks for.
        for (name in listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            shadowOf(app.packageManager).addPermissionInfo(PermissionInfo().apply {
                this.name = name
                protectionLevel = PermissionInfo.PROTECTION_DANGEROUS
            })
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val startView = activity.findViewById<StartView>(R.id.sv_main_start)
        var web: WebView? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (web == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            web = activity.window.decorView.findViewsOfType()
            Thread.sleep(20)
        }
        println("MainActivity: ${activity.lifecycle.currentState}")
        println("Start view: " + if (startView.visibility == View.VISIBLE) "shown" else "gone")
        println("Game page loaded: ${web?.let { shadowOf(it).lastLoadedUrl }}")
    }

    private fun View.findViewsOfType(): WebView? = when (this) {
        is WebView -> this
        is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findViewsOfType() }
        else -> null
    }
}
