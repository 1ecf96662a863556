package unnamed

import com.common.game.App
import com.common.game.R

/** The game page's addresses on the game server named by the server_url setting. */
object WebUrls {
    fun server(): String = App.instance.getString(R.string.server_url)

    fun defaultUrl(): String = server() + "game/index.html"

    /** The page that the review channel loads. */
    fun alternateUrl(): String = server() + "game/review.html"
}
