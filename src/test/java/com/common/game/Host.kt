/*
 * Holds the setup that every Robolectric test here shares. prepare must run before launch: it
 * resets GameServer's answers and recorded bodies, declares the storage permissions and grants
 * them if asked, and puts back the static flags an earlier test may have changed. launch drives
 * MainActivity through setup, and runUntil then polls the main looper while server answers arrive
 * on other threads. The view helpers walk a window's view tree to find the WebView and the texts
 * the tests assert on.
 */
package com.common.game

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PermissionInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.base.channel.ChannelConfig
import com.common.game.bannerdialog.BannerDialogHelper
import com.common.game.ui.activity.MainActivity
import com.xmiles.sceneadsdk.gdtcore.apk.GdtApkType
import com.xmiles.sceneadsdk.gdtcore.apk.zhijin
import gameserver.GameServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The host's part of a start, shared by the tests and the start example. */
object Host {
    /**
     * The order matters, because GameJobsTest compares the requested permissions with this array
     * element by element.
     */
    val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * A getter, so each access returns the current test's application; Robolectric makes a new one
     * for every test, which a stored value would miss.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Starts the game server's stand-in, defines the device's runtime permissions and grants them as a
     * user would; puts back the shared state that an earlier start in this JVM left.
     */
    fun prepare(granted: Boolean = true) {
        // Resets the answers and recorded bodies on every call, but GameServer starts its HTTP
        // server only once per JVM, on the port taken from server_url.
        GameServer.start(app.getString(R.string.server_url))
        for (permission in storage) {
            // Declares each permission as dangerous, which makes it a runtime permission that must
            // be granted before use.
            shadowOf(app.packageManager).addPermissionInfo(PermissionInfo().apply {
                name = permission
                protectionLevel = PermissionInfo.PROTECTION_DANGEROUS
            })
        }
        // With granted false, the permissions stay ungranted and the activity has to request them.
        if (granted) shadowOf(app).grantPermissions(*storage)
        // These objects keep their values across tests in one JVM, so each is reset to the value
        // the tests assume.
        ChannelConfig.setAdvertShield(false)
        ChannelConfig.storeCheckHide = false
        BannerDialogHelper.configEnabled = false
        zhijin.answer = GdtApkType.Type.NO_APP
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible; a null
     * intent makes Robolectric build the default one for MainActivity.
     */
    fun launch(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /** Runs the main looper until [done], while the server's answers arrive on other threads. */
    fun runUntil(done: () -> Boolean) {
        // A wall-clock limit of 10 seconds; check then throws IllegalStateException with "timed
        // out".
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // Runs everything posted to the main looper so far, including callbacks from server
            // answers, and the short sleep gives the other threads time to deliver more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * The first WebView in the window, or null while none has been added yet.
     */
    fun webView(activity: Activity) = views(activity.window.decorView).filterIsInstance<WebView>().firstOrNull()

    fun texts(root: View) = views(root).filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * Depth-first with each parent before its children: a root holding A (which holds B) and C
     * gives root, A, B, C.
     */
    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()
}
