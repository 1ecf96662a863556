package com.common.game.utils

/** The app's own sound; the game's music plays in the game page. */
class AudioHelper {
    private val musicPlayer = MusicPlayer()

    fun getMusicPlayer() = musicPlayer

    class MusicPlayer {
        var isOn = false
            private set

        fun setEnabled(enabled: Boolean) {
            isOn = enabled
        }
    }
}
