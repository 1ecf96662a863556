/*
 * Checks StartView by itself inside a plain Activity, with a callback that counts finishes and
 * hides the view. The ad worker shuitong sets the timing: load answers on the main looper, a load
 * can be made to fail through failNextLoad, and show posts onAdShowed and then onAdClosed. Tests
 * advance the paused main looper with idleFor, so timeouts and posted callbacks run at precise
 * points. finished is a running total, so each later assertion expects one more than the one
 * before it.
 */
package com.common.game

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.common.game.ui.widget.StartView
import com.xmiles.sceneadsdk.adcore.core.shuitong
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** StartView's finish rules: it finishes once the ad is over and finishing is allowed, in either order. */
@RunWith(RobolectricTestRunner::class)
class StartViewTest {

    /**
     * Lazy and per instance: JUnit makes a new test instance for each method, so every test gets
     * its own activity, and each startView() call replaces its content.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Counted across every start view made in one test.
     */
    private var finished = 0

    /** A start view whose callback hides it, as MainActivity's does. */
    private fun startView(): StartView = StartView(activity).also {
        activity.setContentView(it)
        it.setFinishStartViewCallback(object : StartView.StartViewCallback {
            override fun finishStartView() {
                finished++
                it.visibility = View.GONE
            }

            override fun onAdLoaded() {}
        })
    }

    /**
     * Moves the paused main looper's clock forward and runs whatever falls due in that span.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun failedOrTimedOutAdFinishesOnceFinishingIsAllowed() {
        // Read and cleared by the next ad load, so only the first view's load fails.
        shuitong.failNextLoad = "no fill"
        val failed = startView()
        failed.load(activity)
        idle(200)
        // A failed load alone does not finish while finishing is not yet allowed.
        assertEquals(0, finished)
        failed.setCanFinish(true)
        // Allowing finishing after the failure finishes at once, with no looper run.
        assertEquals(1, finished)

        val timedOut = startView()
        timedOut.setCanFinish(true)
        timedOut.load(activity)
        // The load succeeded but nothing is shown, so the finish waits for a timeout, which has
        // not passed at 29.9 s.
        idle(29_900)
        assertEquals(1, finished)
        idle(200)
        // By 30.1 s the timeout has passed, so it falls between the two checks.
        assertEquals(2, finished)

        val allowedLater = startView()
        allowedLater.load(activity)
        idle(30_100)
        // The timeout had already passed, so allowing finishing finishes immediately.
        allowedLater.setCanFinish(true)
        assertEquals(3, finished)
    }

    @Test
    fun closedAdFinishesWhetherFinishingIsAllowedBeforeOrAfter() {
        Host.prepare()
        val allowed = startView()
        allowed.setCanFinish(true)
        allowed.load(activity)
        allowed.show()
        // idle(0) delivers the posted onAdShowed and onAdClosed, and a closed ad with finishing
        // allowed finishes.
        idle(0)
        assertEquals(1, finished)

        val notYet = startView()
        notYet.load(activity)
        notYet.show()
        idle(0)
        assertEquals(1, finished)
        // A closed ad without permission to finish waits in this ready state.
        assertTrue(notYet.isReadyToFinish())
        notYet.setCanFinish(true)
        assertEquals(2, finished)
    }

    @Test
    fun clickedAdFinishesWhenTheUserComesBack() {
        Host.prepare()
        val clicked = startView()
        clicked.load(activity)
        // Delivers onAdLoaded before show is called.
        idle(0)
        clicked.show()
        // Clicks the view that show put into the ad container; its click listener calls
        // onAdClicked.
        clicked.findViewById<ViewGroup>(R.id.fl_ad_container).getChildAt(0).performClick()
        idle(0)
        clicked.pause()
        // Even though idle(0) delivered onAdClosed, a clicked ad does not finish before the user
        // leaves and comes back.
        assertEquals(0, finished)
        clicked.resume()
        // Resuming after the click finishes the view, even though setCanFinish was never called.
        assertEquals(1, finished)
    }
}
