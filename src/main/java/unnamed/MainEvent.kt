package unnamed

/** Posted on EventBus by the game page; type 1 means the game has loaded. */
class MainEvent(val type: Int)
