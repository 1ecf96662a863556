/*
 * Runs the game's launch flow: a start view overlay sits above a navigation host whose web
 * fragment runs the game. The start view calls back into loadSplashAd, showSplashAd and
 * finishStartView, and finishStartView hides the overlay and starts an update check. When
 * MainViewModel's needGoHome turns true, the activity navigates to the game URL. An EventBus
 * MainEvent of type 1 marks the game as loaded. Game music is played or paused only when the view
 * model flags isStartViewFinish, isGameLoaded, isPaused and isGameMusicPlaying allow it, and
 * closing the activity may first be routed through an ad SDK call whose callbacks finish it.
 */
package com.common.game.ui.activity

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.base.AdDisplayHelper
import com.base.channel.ChannelActivity
import com.base.channel.ChannelConfig
import com.base.util.AdConfigHelper
import com.base.util.DateTimeUtils
import com.blankj.utilcode.util.BarUtils
import com.common.game.App
import com.common.game.R
import com.common.game.bannerdialog.BannerDialogHelper
import com.common.game.common.PageTracker
import com.common.game.databinding.ActivityMainGameBinding
import com.common.game.ui.dialog.DMDialog
import com.common.game.ui.widget.StartView
import com.common.game.update.AppUpdateManager
import com.common.game.utils.SpHelper
import com.common.game.vm.MainViewModel
import com.common.game.web.X5WebFragment
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.umeng.socialize.UMShareAPI
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.gdtcore.apk.GdtApkType
import com.xmiles.sceneadsdk.gdtcore.apk.shuitong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.MainEvent
import unnamed.WebUrls

/**
 * 游戏主页面
 */
class MainActivity : ChannelActivity<ActivityMainGameBinding>(R.layout.activity_main_game),
    StartView.StartViewCallback,
    View.OnLongClickListener {

    /**
     * Obtained through ViewModelProvider, so the flags live in a view model scoped to this
     * activity; lazy defers creation until initView first reads it.
     */
    private val viewModel: MainViewModel by lazy {
        ViewModelProvider(this)[MainViewModel::class.java]
    }

    /**
     * Runs before the layout is set, so the EventBus subscription is already active while the game
     * page loads; overridePendingTransition(0, 0) removes the window transition animation.
     */
    override fun beforeContentView() {
        EventBus.getDefault().register(this)
        overridePendingTransition(0, 0)
        hideVirtualButton()
        initDisplayCutout()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // 初始化视图状态管理
        viewModel.isFirstInto = SpHelper.get("isFirstInto", true)
        // When the launch intent sets justShowStart, the start view may finish at once and the
        // notification channel step below is skipped.
        viewModel.isJustShowStart = intent.getBooleanExtra("justShowStart", false)

        // 保存启动类型
        SpHelper.put("justActivityType", intent.getIntExtra("justActivityType", -1))

        // 设置页面统计标签
        PageTracker.onPageStart("启动页")
        // Start and end are reported back to back, so the start view page is recorded as a single
        // visit event.
        PageTracker.onPageEnd("启动页")

        // 处理不同启动场景下的闪屏页行为
        if (viewModel.isJustShowStart) {
            // The value was just written from this intent, so this tests whether the launch intent
            // carried a type other than -1. The view is hidden, but setCanFinish still runs.
            if (SpHelper.get("justActivityType", -1) != -1) {
                findViewById<StartView>(R.id.sv_main_start).visibility = View.GONE
            }
            findViewById<StartView>(R.id.sv_main_start).setCanFinish(true)
        } else {
            // Only the ordinary launch path registers the notification channel.
            notifyChannel()
        }

        // 记录应用启动时间
        SpHelper.put("app_start_time", System.currentTimeMillis())
        // isFirstInto defaults to true, and showAd stores false, so app_first_start_time is
        // written on each launch until showAd has run once.
        if (viewModel.isFirstInto) {
            SpHelper.put("app_first_start_time", System.currentTimeMillis())
        }

        // 当需要跳转到首页游戏时
        viewModel.needGoHome.addOnPropertyChangedCallback(object :
            Observable.OnPropertyChangedCallback() {
            // The callback fires on every change of needGoHome, but only a true value acts; the
            // splash ad is shown before navigation, and the logout check runs last.
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                if ((sender as ObservableBoolean).get()) {
                    showSplashAd()
                    showMainGamePage()
                    checkLogout()
                }
            }
        })

        // 弹窗广告流程
        viewModel.isBannerDialogEnabled.addOnPropertyChangedCallback(object :
            Observable.OnPropertyChangedCallback() {
            // Like needGoHome, only a change to true opens the banner dialog; a change back to
            // false does nothing.
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                if ((sender as ObservableBoolean).get()) {
                    BannerDialogHelper.showDialog()
                }
            }
        })
    }

    /**
     * The justShowStart flag is re-read from the new intent (false for a null intent) before
     * showAd reloads the start view.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // 处理新的启动意图
        viewModel.isJustShowStart = intent?.getBooleanExtra("justShowStart", false) ?: false
        showAd()
        // Unlike initView, which always writes justActivityType, a new intent only overwrites the
        // stored value when it carries something other than -1.
        if (intent != null && intent.getIntExtra("justActivityType", -1) != -1) {
            SpHelper.put("justActivityType", intent.getIntExtra("justActivityType", -1))
        }
    }

    override fun onPause() {
        super.onPause()
        // replayGameMusic reads this flag and, while it is true, records needToReplayGameMusic
        // instead of playing.
        viewModel.isPaused = true
        // 启动页面暂停时的处理
        findViewById<StartView>(R.id.sv_main_start)?.pause()
    }

    override fun onResume() {
        super.onResume()
        viewModel.isPaused = false
        
        // Music is only re-enabled after handleMainEvent has marked the game as loaded.
        if (viewModel.isGameLoaded) {
            App.audioHelper.getMusicPlayer().setEnabled(true)
        }
        
        // 启动页面恢复时的处理
        findViewById<StartView>(R.id.sv_main_start)?.resume()
        
        // 延迟隐藏虚拟按键
        findViewById<StartView>(R.id.sv_main_start)?.postDelayed({
            // The navigation bar is hidden again 500 ms later, in addition to the immediate call
            // on the next line.
            BarUtils.setNavBarVisibility(this, false)
        }, 500)
        hideVirtualButton()

        // 处理游戏音乐重新播放
        if (viewModel.needToReplayGameMusic) {
            // A replay deferred while paused runs here; replayGameMusic checks all its flags
            // again.
            replayGameMusic()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is forwarded so UMShareAPI can complete share or login flows that started an
        // activity for a result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) hideVirtualButton()
    }

    override fun onBackPressed() {
        // 处理WebView的返回逻辑
        getFragment(this, X5WebFragment::class.java)?.let {
            // The web fragment handles back first; if it reports the press as consumed, the
            // activity stays open.
            if (it.isAdded && it.onBackPressed()) return
        }
        
        // 显示GDT安装弹窗或退出应用
        if (checkShowGdtInstallDialog()) {
            return
        }
        super.onBackPressed()
    }

    override fun finish() {
        // Because finish itself is overridden, every finish() call goes through the daily check;
        // realFinish bypasses it by calling super.finish directly.
        if (checkShowGdtInstallDialog()) {
            return
        }
        super.finish()
    }

    private fun realFinish() {
        super.finish()
    }

    /**
     * 一天显示一次弹窗
     *
     * @return 是否显示弹窗
     */
    private fun checkShowGdtInstallDialog(): Boolean {
        // Example: if the stored time is from yesterday and the channel is not a review channel,
        // the SDK call is made, true is returned, and the activity closes only when a callback
        // calls realFinish. The time is stored only when the reported type is not NO_APP, so after
        // NO_APP the check runs again on the next exit.
        if (!DateTimeUtils.isToday(SpHelper.getLong("sp_show_gdt_install_dialog_time")) && !ChannelConfig.isReviewChannel) {
            com.xmiles.sceneadsdk.gdtcore.apk.zhijin.shuitong(object : shuitong {
                override fun shuitong(type: GdtApkType.Type?) {
                    if (type != GdtApkType.Type.NO_APP) {
                        SpHelper.put(
                            "sp_show_gdt_install_dialog_time",
                            System.currentTimeMillis()
                        )
                    }
                    realFinish()
                }

                override fun zhijin(type: GdtApkType.Type?) {
                    if (type != GdtApkType.Type.NO_APP) {
                        SpHelper.put("sp_show_gdt_install_dialog_time", System.currentTimeMillis())
                    }
                    realFinish()
                }
            })
            // True tells onBackPressed and finish to stop; closing is left to the callbacks.
            return true
        }
        return false
    }

    /**
     * 隐藏Android底部虚拟按键
     */
    private fun hideVirtualButton() {
        try {
            BarUtils.setNavBarVisibility(this, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 初始化刘海屏适配
     */
    private fun initDisplayCutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attributes = window.attributes
            // From Android P, short-edges mode lets the window extend into the display cutout
            // area.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = attributes
        }
    }

    /**
     * 注册通知通道
     */
    private fun notifyChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
    }

    /**
     * 创建通知通道
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        try {
            val notificationId = "1000"
            val notificationName = "西瓜碰一碰"
            val notificationImportance = NotificationManager.IMPORTANCE_HIGH
            val mNotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The channel is looked up by id, so it is created only once; an existing channel is
            // left untouched.
            var mChannel = mNotificationManager.getNotificationChannel(notificationId)
            if (mChannel == null) {
                mChannel = NotificationChannel(
                    notificationId,
                    notificationName,
                    notificationImportance
                )
                mChannel.setShowBadge(true)
                mChannel.setDescription("西瓜碰一碰通知")
                mChannel.enableLights(true)
                mChannel.enableVibration(true)
                mChannel.setShowBadge(true)
                mChannel.setLightColor(Color.GREEN)
                mNotificationManager.createNotificationChannel(mChannel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示广告
     */
    private fun showAd() {
        // Skipped once the activity is finishing or destroyed, because the start view calls below
        // would work on a closing window.
        if (isFinishing || isDestroyed) {
            return
        }
        // AdDisplayHelper receives the mode before the start view loads.
        AdDisplayHelper.setJustShowStart(viewModel.isJustShowStart);
        if (viewModel.isJustShowStart) {
            findViewById<StartView>(R.id.sv_main_start)?.let {
                // 延迟暂停游戏音乐
                it.postDelayed({
                    // When the start view is shown again over a running game, music is paused 100
                    // ms later.
                    pauseGameMusic()
                }, 100) 
            }
        }
        // 标记为准备首次加载
        viewModel.isReadyForFirstLoad = true
        // isFirstInto is persisted as false only after the start view has received the true flag.
        // viewModel keeps true for the rest of this instance.
        findViewById<StartView>(R.id.sv_main_start).setFirstInto(viewModel.isFirstInto)
        findViewById<StartView>(R.id.sv_main_start).visibility = View.VISIBLE
        findViewById<StartView>(R.id.sv_main_start).setFinishStartViewCallback(this)
        // The finish callback is set before load, so every start view callback during loading
        // reaches this activity.
        findViewById<StartView>(R.id.sv_main_start).load(this)
        if (viewModel.isFirstInto) SpHelper.put("isFirstInto", false)
    }

    /**
     * 显示主游戏页面
     */
    private fun showMainGamePage() {
        // Review channels load the alternate URL; the chosen URL reaches the R.id.main destination
        // as its "url" argument.
        var url: String = if (ChannelConfig.isReviewChannel) WebUrls.alternateUrl() else WebUrls.defaultUrl();
        val navController = findNavController(R.id.fragment_main)
        navController.navigate(R.id.main, Bundle().apply {
            putString("url", url)
        })
    }

    /**
     * 检查登出状态
     */
    private fun checkLogout() {
        SceneAdSdk.checkAppUnusable(this, object : com.xmiles.sceneadsdk.deviceActivate.operation.zhijin {

            override fun shuitong(unusable: Boolean) {
            }

            override fun shuitong() {
            }
        })
    }

    /**
     * 获取Fragment实例
     * @param activity Activity实例
     * @param fragmentClass Fragment的Class类型
     * @return Fragment实例，如果找不到则返回null
     */
    private fun <F : Fragment> getFragment(activity: AppCompatActivity, fragmentClass: Class<F>): F? {
        // Only the first fragment of the activity is treated as the NavHostFragment; its child
        // fragments are searched and the first one whose class is the given class or a subclass is
        // returned.
        activity.supportFragmentManager.fragments.apply {
            with(this.first() as NavHostFragment) {
                this.childFragmentManager.fragments.forEach {
                    if (fragmentClass.isAssignableFrom(it.javaClass)) {
                        return it as F
                    }
                }
            }
        }
        return null
    }

    override fun onLongClick(view: View?): Boolean {
        view?.let {
            // The long-click listener is attached only by setupDebugMode, after the game has
            // loaded. The dialog's first action opens the SDK debug page and its second disables
            // the debug view. The method returns true for every view, so the long press is always
            // consumed.
            view.takeIf{it.id == R.id.tv_debug_mode}
                ?.let {
                    DMDialog(
                        this@MainActivity,
                        { v ->
                            //打开调试模式
                            SceneAdSdk.openDebugPage(this@MainActivity)
                            SensorsDataAutoTrackHelper.trackViewOnClick(v)
                        }
                    ) { v ->
                        //禁用
                        it.isEnabled = false
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    }.show()
                    //弹窗，显示调试模式或者关闭调试模式
                }
        }
        return true
    }

    override fun loadSplashAd() {
        showAd()
    }

    override fun showSplashAd() {
        // When splash ads are disabled, the start view is closed at once through finishStartView.
        if (AdConfigHelper.isSplashAdEnabled()) {
            //显示开屏广告
            findViewById<StartView>(R.id.sv_main_start)?.show()
            SceneAdSdk.preLoadAd()
        } else {
            //未显示开屏广告，直接关闭启动页
            finishStartView()
        }
    }

    override fun goHomePage() {
        // launch is called on the activity itself, which therefore serves as the coroutine scope;
        // the update check runs on the main thread.
        launch(Dispatchers.Main) {
            // 检测更新
            AppUpdateManager.checkUpdate(this@MainActivity);
        }
    }

    override fun getChannelAfter() {
        // These three requests are sent once the channel is known.
        viewModel.postCommonFilter();
        viewModel.postSetDeviceInfo();
        viewModel.postBannerDialogConfig();
    }

    override fun preCheckPolicyHandle() {
        // The flag is re-read from the launch intent here, and only the justShowStart path loads
        // the start view from this point.
        viewModel.isJustShowStart = intent.getBooleanExtra("justShowStart", false);
        if (viewModel.isJustShowStart) {
            loadSplashAd()
        }
    }

    override fun updatePermissionStatus(isGranted: Boolean) {
        // The permission result decides whether the start view is allowed to finish.
        findViewById<StartView>(R.id.sv_main_start)?.setCanFinish(isGranted)
    }

    /**
     * Example: the game loads at 1 s while the start view is still up, so handleMainEvent pauses
     * music; when the start view finishes at 3 s, replayGameMusic runs 500 ms later. If the game
     * loads after this point, handleMainEvent starts the music instead.
     */
    override fun finishStartView() {
        viewModel.isStartViewFinish = true
        
        // 如果游戏已加载且音乐未播放，直接尝试播放音乐
        if (viewModel.isGameLoaded && !viewModel.isGameMusicPlaying) {
            // 短暂延迟后播放
            findViewById<StartView>(R.id.sv_main_start)?.postDelayed({
                replayGameMusic()
            }, 500)
        }
        
        findViewById<StartView>(R.id.sv_main_start)?.visibility = View.GONE
        goHomePage()
    }

    /**
     * 重新播放游戏音乐
     * 这个方法可以在多个地方被调用，作为一个统一的入口
     */
    private fun replayGameMusic() {
        // 如果音乐已经在播放，避免重复操作
        if (viewModel.isGameMusicPlaying) {
            // Checked first, so repeated calls from onResume, finishStartView and handleMainEvent
            // do not restart music that is already playing.
            return
        }

        // 如果启动页还没结束，不播放音乐
        if (!viewModel.isStartViewFinish) {
            return
        }

        // 如果游戏页面未加载，不播放音乐
        if (!viewModel.isGameLoaded) {
            return
        }
        
        // 如果应用暂停，标记需要在恢复时播放
        if (viewModel.isPaused) {
            // While paused, playback is recorded and deferred to onResume.
            viewModel.needToReplayGameMusic = true
            return
        }
        // 获取Fragment实例
        val x5WebFragment = getFragment(this, X5WebFragment::class.java)
        
        // 检查Fragment是否存在且已添加
        if (x5WebFragment == null || !x5WebFragment.isAdded) {
            // Without an added web fragment, the method returns with both flags unchanged, so a
            // pending replay stays pending.
            return
        }
        
        // 调用Fragment的播放方法
        x5WebFragment.replayGameMusic()
        
        // 更新播放状态
        viewModel.isGameMusicPlaying = true
        // Both flags are updated only after the fragment has been asked to play.
        viewModel.needToReplayGameMusic = false
    }

    /**
     * 暂停游戏音乐
     */
    private fun pauseGameMusic() {
        // 如果没有音乐在播放，不需要暂停
        if (!viewModel.isGameMusicPlaying) {
            // Returns early while isGameMusicPlaying is false, as it is before any replay has
            // succeeded.
            return
        }

        // 获取Fragment实例
        val x5WebFragment = getFragment(this, X5WebFragment::class.java)
        
        // 检查Fragment是否存在且已添加
        if (x5WebFragment == null || !x5WebFragment.isAdded) {
            return
        }

        // 调用Fragment的暂停方法
        x5WebFragment.pauseGameMusic()
        
        // 更新播放状态
        viewModel.isGameMusicPlaying = false
    }


    /**
     * MAIN thread mode already delivers on the main thread, so runOnUiThread runs its block
     * immediately. Null events and events with a type other than 1 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMainEvent(event: MainEvent?) {
        event?.takeIf { it.type == 1 }?.let {
            runOnUiThread {
                // 标记游戏已加载
                viewModel.isGameLoaded = true
                setupDebugMode()
                
                // 检查启动页状态，决定是否需要播放音乐
                if (!viewModel.isStartViewFinish) {
                    pauseGameMusic()
                } else {
                    // 只有在启动页已关闭且音乐未播放时才播放
                    if (!viewModel.isGameMusicPlaying && viewModel.isReadyForFirstLoad) {
                        replayGameMusic()
                    }
                }
                // Tracked on every type-1 event, not only the first.
                PageTracker.track("成功进入游戏首页")
            }
        }
    }

    private fun setupDebugMode() {
        findViewById<View>(R.id.tv_debug_mode).setOnLongClickListener(this)
    }

    override fun onAdLoaded() {
    }
}
