package com.common.daoliang

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.common.game.Host
import gameserver.GameServer
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DLSdkTest {

    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    private fun showDialog(): View {
        DLSdk.init(Host.app, "15785", "30135", "", false)
        DLSdk.showRecommendDownloadDialog(activity)
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    private fun list(root: View) = root.findViewById<RecyclerView>(R.id.rv_recommend_list)

    private fun button(root: View, position: Int): ImageView {
        val list = list(root)
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.iv_download_apk)
    }

    private fun shownIcon(root: View, position: Int) = shadowOf(button(root, position).drawable).createdFromResId

    @Test
    fun recommendDialogListsDownloadsInstallsOpensAndCloses() {
        Host.prepare()
        val root = showDialog()
        Host.runUntil { list(root).adapter?.itemCount == 2 }
        assertEquals(View.INVISIBLE, root.findViewById<View>(R.id.iv_empty_list).visibility)
        assertEquals(R.mipmap.dl_ic_download_apk, shownIcon(root, 0))

        button(root, 0).performClick()
        assertEquals(R.mipmap.dl_ic_downloading, shownIcon(root, 0))
        Host.runUntil { shownIcon(root, 0) == R.mipmap.dl_ic_install_apk }
        assertTrue(GameServer.received["/fast-account/api/recommendApp/download"]!!.single().contains("\"appId\":1"))

        button(root, 0).performClick()
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)

        val pm = shadowOf(Host.app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = "com.example.puzzle" })
        val launcher = ComponentName("com.example.puzzle", "com.example.puzzle.Main")
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        button(root, 1).performClick()
        assertEquals("com.example.puzzle", shadowOf(activity).nextStartedActivity.`package`)

        root.findViewById<View>(R.id.iv_back).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(EventBus.getDefault().isRegistered(ShadowDialog.getLatestDialog()))
    }

    @Test
    fun emptyListShowsEmptyView() {
        Host.prepare()
        GameServer.answers["/fast-account/api/recommendApp/index"] = """{"code": 0, "data": {"recommendAppVoList": []}}"""
        val root = showDialog()
        Host.runUntil { GameServer.received["/fast-account/api/recommendApp/index"] != null }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.iv_empty_list).visibility)
        assertEquals(View.INVISIBLE, list(root).visibility)
    }

    @Test
    fun clickWithoutStoragePermissionDoesNothing() {
        Host.prepare(granted = false)
        val root = showDialog()
        Host.runUntil { list(root).adapter?.itemCount == 2 }
        button(root, 0).performClick()
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.mipmap.dl_ic_download_apk, shownIcon(root, 0))
        assertNull(GameServer.received["/fast-account/api/recommendApp/download"])
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
