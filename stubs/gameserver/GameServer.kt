// Stand-in for the game's server (a game server is not rebuilt here): a small HTTP server on the
// loopback address at the port of the server_url setting. It answers each request of the app from
// game-server.json beside it, where "{server}" becomes its own base URL, serves placeholder APK
// bytes under /apk/, and keeps the bodies that the app posts so that a test can read them.
package gameserver

import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object GameServer {
    /** Answers by path; a test may set its own. */
    val answers = ConcurrentHashMap<String, String>()

    /** The bodies posted to each path, in order. */
    val received = ConcurrentHashMap<String, MutableList<String>>()

    private var server: HttpServer? = null

    /** Starts once at [baseUrl]'s port, and puts back the data file's answers with no bodies kept. */
    @Synchronized
    fun start(baseUrl: String) {
        answers.clear()
        received.clear()
        val data = GameServer::class.java.getResource("game-server.json")!!.readText()
        JsonParser.parseString(data).asJsonObject.entrySet().forEach { (path, answer) ->
            answers[path] = if (answer.isJsonPrimitive) answer.asString else answer.toString()
        }
        if (server != null) return
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), URI(baseUrl).port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().decodeToString()
        if (exchange.requestMethod == "POST") received.getOrPut(path) { CopyOnWriteArrayList() }.add(body)
        val answer = when {
            path.startsWith("/apk/") -> "placeholder APK bytes for $path"
            path == "/api/config" -> config(body)
            else -> answers[path]?.replace("{server}", "http://" + exchange.requestHeaders.getFirst("Host") + "/")
        }
        val bytes = (answer ?: "{}").toByteArray()
        exchange.responseHeaders.add("Content-Type", if (path.endsWith(".html")) "text/html" else "application/json")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The config entries that the request's keyList names. */
    private fun config(body: String): String {
        val all = JsonParser.parseString(answers["/api/config"]).asJsonObject
        val keys = JsonParser.parseString(body).asJsonObject.getAsJsonArray("keyList")
        return com.google.gson.JsonObject().apply {
            keys.forEach { key -> all.get(key.asString)?.let { add(key.asString, it) } }
        }.toString()
    }
}
