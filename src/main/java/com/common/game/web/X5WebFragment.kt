package com.common.game.web

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus
import unnamed.MainEvent

/** The game page: a WebView that loads the "url" argument. */
class X5WebFragment : Fragment() {

    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            addJavascriptInterface(GameBridge(), "GameBridge")
            loadUrl(requireArguments().getString("url").orEmpty())
            webView = this
        }

    override fun onDestroyView() {
        super.onDestroyView()
        webView = null
    }

    /** Goes back in the page's history; true when it did. */
    fun onBackPressed(): Boolean {
        val web = webView ?: return false
        if (!web.canGoBack()) return false
        web.goBack()
        return true
    }

    fun replayGameMusic() {
        webView?.evaluateJavascript("window.replayGameMusic && replayGameMusic()", null)
    }

    fun pauseGameMusic() {
        webView?.evaluateJavascript("window.pauseGameMusic && pauseGameMusic()", null)
    }

    /** Called by the page's script. */
    class GameBridge {
        @JavascriptInterface
        fun onGameLoaded() {
            EventBus.getDefault().post(MainEvent(1))
        }
    }
}
