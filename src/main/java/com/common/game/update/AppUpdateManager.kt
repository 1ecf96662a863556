package com.common.game.update

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.common.game.data.repository.GameRepository

object AppUpdateManager {
    /** Offers the game server's newest version when it is newer than the installed one. */
    suspend fun checkUpdate(activity: Activity) {
        val latest = GameRepository().latestVersion() ?: return
        @Suppress("DEPRECATION")
        val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
        if (latest.versionCode <= installed || activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle("发现新版本 ${latest.versionName}")
            .setPositiveButton("更新") { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(latest.url)))
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
