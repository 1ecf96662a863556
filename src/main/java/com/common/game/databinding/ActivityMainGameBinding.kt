package com.common.game.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.common.game.R
import com.common.game.ui.widget.StartView

/** The binding of layout activity_main_game, as the data-binding compiler would write it. */
class ActivityMainGameBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    val svMainStart: StartView = root.findViewById(R.id.sv_main_start)
    val tvDebugMode: TextView = root.findViewById(R.id.tv_debug_mode)

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
}

/** Maps the app's layouts to their bindings. */
class AppDataBinderMapper : DataBinderMapper() {
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.activity_main_game) ActivityMainGameBinding(component, view) else null

    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? = null
    override fun getLayoutId(tag: String?) = 0
    override fun convertBrIdToString(localId: Int): String? = null
}
