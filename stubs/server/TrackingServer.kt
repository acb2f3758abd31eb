// Stand-in for the vehicle tracking server that the app talks to: a small HTTP server on loopback that
// answers the app's calls from stubs/server/data.json (kept in memory while it runs) and serves the icons
// in stubs/server/icons. Tests and the start command run it in-process on a free port.
package trackingserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class TrackingServer(private val dir: File = File("stubs/server")) {
    private class Reply(val status: Int, val type: String, val body: ByteArray)

    private val data = JSONObject(File(dir, "data.json").readText())
    val users: JSONObject = data.getJSONObject("users")
    val vehicles: JSONArray = data.getJSONArray("vehicles")
    val alerts: JSONArray = data.getJSONArray("alerts")
    /** The secret key of each user's latest login. */
    val keys = HashMap<String, String>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url get() = "http://127.0.0.1:${http.address.port}/track_dev/"

    fun start() = apply {
        http.createContext("/track_dev/") { exchange -> answer(exchange) }
        http.start()
    }

    fun stop() = http.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/track_dev/")
        val form = fields(exchange.requestURI.rawQuery) + fields(exchange.requestBody.readBytes().decodeToString())
        val reply = try {
            route(path, form)
        } catch (e: Exception) {
            json(400, JSONObject().put("error", e.toString()))
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun fields(encoded: String?): Map<String, String> =
        encoded.orEmpty().split('&').filter { '=' in it }.associate {
            val (name, value) = it.split('=', limit = 2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun route(path: String, form: Map<String, String>): Reply = when {
        path == "android/apilogin" -> {
            val username = form["username"].orEmpty()
            if (users.optJSONObject(username)?.getString("password") == form["password"]) {
                keys[username] = UUID.randomUUID().toString()
                json(200, JSONObject().put("result", true).put("username", username).put("secret_key", keys[username]))
            } else {
                json(200, JSONObject().put("result", false))
            }
        }
        path == "androidnotifications/getnotificationsdataxexun03" ->
            if (alerts.length() == 0) json(404, JSONObject().put("error", "no pending alert"))
            else json(200, alerts.remove(0) as JSONObject)
        path == "android/logout" -> html("<p>Your web session has ended.</p>")
        path.startsWith("protected/img/icon/") -> {
            val icon = File(dir, "icons/" + File(path).name)
            if (icon.isFile) Reply(200, "image/png", icon.readBytes()) else json(404, JSONObject().put("error", "no such icon"))
        }
        else -> {
            val username = form["username"].orEmpty()
            if (form["secret_key"] == null || keys[username] != form["secret_key"]) {
                json(403, JSONObject().put("error", "invalid secret key"))
            } else {
                userRoute(path, username, form)
            }
        }
    }

    private fun userRoute(path: String, username: String, form: Map<String, String>): Reply {
        val account = users.getJSONObject(username).getJSONObject("account")
        val own = (0 until vehicles.length()).map { vehicles.getJSONObject(it) }.filter { it.getString("owner") == username }
        val vehicle = own.firstOrNull { it.getString("imei") == form["imei"] }
        return when (path) {
            "android/checksecretkey" -> json(200, JSONObject().put("result", true))
            "androiduser/getAccountSettingsData" -> json(200, account)
            "androiduser/setAccountSettingsData" -> {
                ACCOUNT_FIELDS.forEach { name -> form[name]?.let { account.put(name, it) } }
                json(200, JSONObject().put("result", true))
            }
            "androidvehicle/getvehiclelist" ->
                json(200, JSONArray(own.map { JSONObject(it, arrayOf("imei", "police_number", "model", "icon")) }))
            "androidvehicle/getVehicleSettingsData" ->
                if (vehicle == null) json(404, JSONObject().put("error", "no such vehicle"))
                else json(200, JSONObject(vehicle, arrayOf("imei", "police_number", "model")))
            "androidvehicle/setVehicleSettingsData" ->
                if (vehicle == null) json(404, JSONObject().put("error", "no such vehicle"))
                else {
                    listOf("police_number", "model").forEach { name -> form[name]?.let { vehicle.put(name, it) } }
                    json(200, JSONObject().put("result", true))
                }
            "android/maps" -> html(own.joinToString("", "<h1>Vehicles of $username</h1><ul>", "</ul>") {
                "<li>${it.getString("police_number")} (${it.getString("model")}): " +
                        "${it.getDouble("latitude")}, ${it.getDouble("longitude")}</li>"
            })
            else -> json(404, JSONObject().put("error", "no such call"))
        }
    }

    private fun json(status: Int, body: Any) = Reply(status, "application/json", body.toString().toByteArray())

    private fun html(body: String) = Reply(200, "text/html; charset=utf-8", "<html><body>$body</body></html>".toByteArray())

    companion object {
        val ACCOUNT_FIELDS = listOf("real_name", "address_city", "address_full", "email", "phone_number1", "phone_number2")
    }
}
