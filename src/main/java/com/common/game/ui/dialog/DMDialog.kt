package com.common.game.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatDialog

/** Debug-mode dialog: open the ad SDK's debug page, or disable the debug view. */
class DMDialog(
    context: Context,
    private val onOpen: (View) -> Unit,
    private val onDisable: (View) -> Unit
) : AppCompatDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(button("打开调试模式", onOpen))
            addView(button("禁用", onDisable))
        })
    }

    private fun button(label: String, handler: (View) -> Unit) = Button(context).apply {
        text = label
        setOnClickListener {
            handler(it)
            dismiss()
        }
    }
}
