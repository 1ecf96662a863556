/*
 * Provides a title bar built from layout_titlebar. It shows a title and a back button. The
 * constructor reads the title attribute from XML and inflates the layout into this FrameLayout. It
 * then wires the back button to the current OnBackClickListener and to SensorsData click tracking.
 * setTitle replaces the XML title, and setOnBackClickListener swaps the handler at any time.
 */
package com.common.game.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.common.game.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * description ：TitleBar
 */
class TitleBar : FrameLayout {

    private var backButton: ImageView? = null

    private var titleView: TextView? = null

    private var backClickListener: OnBackClickListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context, attrs)
    }

    //TitleBar view初始化
    private fun initView(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar)
        val title = typedArray.getString(R.styleable.TitleBar_title)
        // The array is recycled right after reading the title, and before inflation, because only
        // that one value is needed.
        typedArray.recycle()
        // Inflating with a null parent ignores the layout root's layout_ attributes, so addView
        // gives it default FrameLayout params.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_titlebar, null)
        addView(view)
        backButton = view.findViewById(R.id.iv_titlebar_back)
        titleView = view.findViewById(R.id.tv_titlebar_title)
        titleView?.text = title
        backButton?.setOnClickListener {
            // If no listener is set, nothing else happens, but the click is still tracked.
            backClickListener?.onBackClick()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    //设置标题
    fun setTitle(title: String) {
        titleView?.text = title
    }

    //设置返回键点击监听
    fun setOnBackClickListener(listener: OnBackClickListener?) {
        // Passing null removes the back action, while clicks continue to be tracked.
        this.backClickListener = listener
    }

    fun release(){}

    //返回键点击回调
    interface OnBackClickListener {
        fun onBackClick()
    }

}
