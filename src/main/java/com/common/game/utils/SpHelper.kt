package com.common.game.utils

import android.content.Context
import com.common.game.App

/** The app's settings, kept in SharedPreferences. */
object SpHelper {
    private val sp get() = App.instance.getSharedPreferences("game", Context.MODE_PRIVATE)

    /** Reads [key] as the type of [default]. */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T): T = when (default) {
        is Boolean -> sp.getBoolean(key, default)
        is Int -> sp.getInt(key, default)
        is Long -> sp.getLong(key, default)
        is Float -> sp.getFloat(key, default)
        else -> sp.getString(key, default as String?)
    } as T

    fun getLong(key: String): Long = get(key, 0L)

    fun put(key: String, value: Any) {
        val editor = sp.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}
