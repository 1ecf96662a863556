/*
 * Drives MainActivity through its real lifecycle with Robolectric and checks each start-time job
 * by what it leaves behind: requests recorded in GameServer.received, dialogs and toasts, the
 * WebView's loaded URL and evaluated scripts, and values kept in SpHelper. Every test calls
 * Host.prepare before launching, because the server's answers, the granted permissions and several
 * static flags would otherwise carry over from an earlier test in the same JVM. Server answers
 * arrive on other threads, so tests wait with Host.runUntil instead of a single idle.
 * launchToLoadedGame also calls the page's game-loaded callback, which several tests need before
 * they can act.
 */
package com.common.game

import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.base.channel.ChannelConfig
import com.common.game.ui.activity.MainActivity
import com.common.game.ui.widget.TitleBar
import com.common.game.utils.SpHelper
import com.common.game.web.X5WebFragment
import com.xmiles.sceneadsdk.gdtcore.apk.GdtApkType
import com.xmiles.sceneadsdk.gdtcore.apk.zhijin
import gameserver.GameServer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.WebUrls

/** The jobs of the game part, each through MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner::class)
class GameJobsTest {

    /**
     * Tests read only this view's visibility: VISIBLE while the start screen is up, GONE once it
     * has finished.
     */
    private fun startView(activity: MainActivity) = activity.findViewById<View>(R.id.sv_main_start)

    /**
     * Keeps only dialogs still showing, since the list of shown dialogs can also hold ones already
     * dismissed, then gathers the text of every TextView inside them.
     */
    private fun shownTexts() = ShadowDialog.getShownDialogs().filter { it.isShowing }
        .flatMap { Host.texts(it.window!!.decorView) }

    /** Launches, lets the page open and reports that its game has loaded, as the page's script does. */
    private fun launchToLoadedGame(granted: Boolean = true): Pair<ActivityController<MainActivity>, WebView> {
        // Must come before launch, because setup runs onCreate, which already talks to the server
        // and checks permissions.
        Host.prepare(granted)
        val controller = Host.launch()
        // The WebView is added to the window later than setup returns, so its absence right after
        // launch is not a failure.
        Host.runUntil { Host.webView(controller.get()) != null }
        val web = Host.webView(controller.get())!!
        (shadowOf(web).getJavascriptInterface("GameBridge") as X5WebFragment.GameBridge).onGameLoaded()
        // Runs whatever the callback posted to the main looper, so callers see its effects at
        // once.
        shadowOf(Looper.getMainLooper()).idle()
        return controller to web
    }

    @Test
    fun launchRegistersChannelAsksPermissionsAndLoadsSplashAd() {
        // Permissions are left ungranted here so that the activity has to request them.
        Host.prepare(granted = false)
        val activity = Host.launch().get()
        // The first eCPM report is the sign that the start-up jobs have run far enough to check.
        Host.runUntil { GameServer.received["/api/ecpm/first"] != null }
        // getNotificationChannel gives null for a channel that was never created, so this proves
        // channel "1000" exists.
        assertNotNull(activity.getSystemService(NotificationManager::class.java).getNotificationChannel("1000"))
        // Compares as ordered lists: the activity must request both storage permissions in the
        // order Host.storage holds them.
        assertEquals(Host.storage.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(View.VISIBLE, startView(activity).visibility)
    }

    @Test
    fun storeFilterDeviceInfoAndBannerDialogFollowTheServer() {
        Host.prepare()
        // Set after prepare, which resets the answers, and before launch, so the very first filter
        // request already gets it.
        GameServer.answers["/api/filter"] = """{"advertShield": false, "storeCheckHide": true}"""
        val activity = Host.launch().get()
        // "AD 21" is the text the ad worker's show puts into a banner container for position 21,
        // so its presence means an ad dialog is up.
        Host.runUntil {
            GameServer.received["/api/device"] != null && "AD 21" in shownTexts() && Host.webView(activity) != null
        }
        assertTrue(ChannelConfig.storeCheckHide)
        assertFalse(ChannelConfig.isAdvertShield)
        // single() also fails unless exactly one device report was posted.
        assertTrue(GameServer.received["/api/device"]!!.single().contains("\"channel\":\"15785\""))
        // With storeCheckHide on, the page is expected to use the alternate URL instead of the
        // default one that the next test checks.
        assertEquals(WebUrls.alternateUrl(), shadowOf(Host.webView(activity)).lastLoadedUrl)
    }

    @Test
    fun homeClosesStartViewOpensGamePageAndOffersUpdate() {
        Host.prepare()
        val activity = Host.launch().get()
        // Picks the first AlertDialog ever shown, which this test expects to be the update offer.
        val update = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull() }
        Host.runUntil { Host.webView(activity) != null && update() != null && GameServer.received["/api/ecpm/second"] != null }
        assertEquals(View.GONE, startView(activity).visibility)
        assertEquals(WebUrls.defaultUrl(), shadowOf(Host.webView(activity)).lastLoadedUrl)
        // The version check is expected to run only once per start.
        assertEquals(1, GameServer.received["/api/version"]!!.size)
        update()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Reads the view intent started by the positive button; nextStartedActivity also removes
        // it from the shadow's queue.
        assertEquals(WebUrls.server() + "apk/game-1.1.apk", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun newIntentWithJustShowStartShowsStartAdAgainAndKeepsLaunchType() {
        Host.prepare()
        // Starts with a launch type that a later justShowStart intent must not overwrite.
        val controller = Host.launch(Intent(Host.app, MainActivity::class.java).putExtra("justActivityType", 3))
        Host.runUntil { startView(controller.get()).visibility == View.GONE }
        // newIntent delivers the intent to the running activity, and the start view is expected to
        // be shown again at once.
        controller.newIntent(Intent().putExtra("justShowStart", true))
        assertEquals(View.VISIBLE, startView(controller.get()).visibility)
        // The type stays 3 because this intent carries no justActivityType.
        assertEquals(3, SpHelper.get<Int>("justActivityType", -1))
        // A second first-eCPM report shows that the start ad was loaded again.
        Host.runUntil { GameServer.received["/api/ecpm/first"]?.size == 2 }
        controller.newIntent(Intent().putExtra("justShowStart", true).putExtra("justActivityType", 5))
        // When the intent does carry a type, it replaces the stored one.
        assertEquals(5, SpHelper.get<Int>("justActivityType", -1))
    }

    @Test
    fun gameLoadedPausesMusicUnderStartViewAndReplaysItOnceGone() {
        // The player is turned off before launch; the check after pause and resume expects it to
        // be on again.
        App.audioHelper.getMusicPlayer().setEnabled(false)
        // Without granted permissions the request stays open, which keeps the start view up while
        // the game loads.
        val (controller, web) = launchToLoadedGame(granted = false)
        val activity = controller.get()
        // While the start view still covers the game, the loaded game is expected to have its
        // music paused through script.
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("pauseGameMusic"))
        controller.pause().resume()
        assertTrue(App.audioHelper.getMusicPlayer().isOn)
        val request = shadowOf(activity).lastRequestedPermission
        // Answers the open request as a user granting every permission, using the request's own
        // code and array.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // Granting is expected to hide the start view right away.
        assertEquals(View.GONE, startView(activity).visibility)
        // The replay is posted with a delay, and 500 ms of looper time is enough for it to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("replayGameMusic"))
    }

    @Test
    fun backGoesBackInPageThenAsksInstallDialogOnceADayThenFinishes() {
        val (controller, web) = launchToLoadedGame()
        val activity = controller.get()
        // Two history entries make canGoBack true, so the first back press must step back in the
        // page rather than close the activity.
        shadowOf(web).pushEntryToHistory(WebUrls.defaultUrl())
        shadowOf(web).pushEntryToHistory(WebUrls.server() + "game/level2.html")
        activity.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)
        // Makes the install check report a downloaded app that is not yet installed; this stays
        // set for the second launch because prepare is not called again.
        zhijin.answer = GdtApkType.Type.UNINSTALLED_APP
        // The page has no earlier entry now, so this press is expected to record when the install
        // dialog was offered and then finish.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        val asked = SpHelper.getLong("sp_show_gdt_install_dialog_time")
        assertTrue(asked > 0)
        // Gives the clock time to move, so that any second write of the timestamp would change the
        // stored value.
        Thread.sleep(5)
        val second = Host.launch().get()
        second.finish()
        assertTrue(second.isFinishing)
        // The unchanged time shows the dialog was not offered again on the same day.
        assertEquals(asked, SpHelper.getLong("sp_show_gdt_install_dialog_time"))
    }

    @Test
    fun debugViewLongPressOpensDebugPageOrDisablesView() {
        val activity = launchToLoadedGame().first.get()
        val debug = activity.findViewById<TextView>(R.id.tv_debug_mode)
        // Long-presses the debug view, then clicks the one button with this label in the newest
        // dialog; single() throws if there is none or more than one.
        fun pick(label: String) {
            debug.performLongClick()
            Host.views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<Button>()
                .single { it.text == label }.performClick()
        }
        pick("打开调试模式")
        // The toast text is the one SceneAdSdk.openDebugPage shows.
        assertEquals("SceneAdSdk debug page", ShadowToast.getTextOfLatestToast())
        pick("禁用")
        assertFalse(debug.isEnabled)
    }

    @Test
    fun titleBarShowsTitleAndReportsBackClick() {
        // The activity is only created, not set up, because it serves just as the TitleBar's
        // context.
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        // The title comes from the XML attribute when the bar is built, and setTitle later
        // replaces it.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.title, "排行榜").build()
        val bar = TitleBar(activity, attrs)
        val title = bar.findViewById<TextView>(R.id.tv_titlebar_title)
        assertEquals("排行榜", title.text)
        bar.setTitle("设置")
        assertEquals("设置", title.text)
        var backs = 0
        bar.setOnBackClickListener(object : TitleBar.OnBackClickListener {
            override fun onBackClick() {
                backs++
            }
        })
        bar.findViewById<View>(R.id.iv_titlebar_back).performClick()
        // A single click must reach the listener exactly once.
        assertEquals(1, backs)
    }
}
