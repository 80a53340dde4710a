// Stand-in for the paywall SDK's backend (presentations, products and plans, user subscriptions,
// events): a local HTTP server on 127.0.0.1 and a free port that answers from stubs/data/paywall/backend.json
// and stubs/data/paywall/presentations/<presentation id>.json, and keeps the events it receives.
package backend.paywall

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/**
 * Calls (each but the images needs the header X-Api-Key with a key of the data file; JSON answers,
 * errors as {"error": message} with 401 or 404):
 * GET /presentations/{presentation id}; GET /placements/{placement id}/presentation (the placement's
 * presentation, with its placement_vendor_id); GET /products (products with their plans);
 * GET /users/{user id}/subscriptions (each with its product, plan and data); POST /events (one event
 * {"name", "properties", ...}; answers 201); GET /images/{name}.png (a PNG of one colour with one disc). Image urls of a presentation that start with "/" are given this
 * server's address.
 */
class PaywallBackend private constructor(private val data: JsonObject) {

    private val executor = Executors.newFixedThreadPool(4)
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val received = CopyOnWriteArrayList<JsonObject>()

    init {
        server.createContext("/", ::handle)
        server.executor = executor
        server.start()
    }

    val url: String
        get() = "http://127.0.0.1:" + server.address.port

    /** The events received so far, oldest first. */
    fun events(): List<JsonObject> = received.toList()

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.trimEnd('/').split('/').drop(1)
            if (path.size == 2 && path[0] == "images" && path[1].endsWith(".png")) {
                image(exchange, path[1].removeSuffix(".png"))
                return
            }
            val key = exchange.requestHeaders.getFirst("X-Api-Key")
            if (key == null || data.getValue("api_keys").jsonArray.none { it.jsonPrimitive.content == key }) {
                send(exchange, 401, error("Invalid API key"))
                return
            }
            val method = exchange.requestMethod
            when {
                method == "GET" && path.size == 2 && path[0] == "presentations" -> presentation(exchange, path[1], null)
                method == "GET" && path.size == 3 && path[0] == "placements" && path[2] == "presentation" -> {
                    val presentationId = data.getValue("placements").jsonObject[path[1]]?.jsonPrimitive?.content
                    if (presentationId == null) send(exchange, 404, error("Placement ${path[1]} not found"))
                    else presentation(exchange, presentationId, path[1])
                }
                method == "GET" && path == listOf("products") -> send(exchange, 200, data.getValue("products"))
                method == "GET" && path.size == 3 && path[0] == "users" && path[2] == "subscriptions" ->
                    send(exchange, 200, subscriptions(path[1]))
                method == "POST" && path == listOf("events") -> {
                    val event = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()) as? JsonObject
                    if (event?.get("name")?.jsonPrimitive?.contentOrNull.isNullOrBlank()) {
                        send(exchange, 400, error("An event needs a name"))
                    } else {
                        received.add(event!!)
                        send(exchange, 201, buildJsonObject { put("received", received.size) })
                    }
                }
                else -> send(exchange, 404, error("No call $method ${exchange.requestURI.path}"))
            }
        } catch (e: Exception) {
            send(exchange, 500, error(e.toString()))
        }
    }

    private fun presentation(exchange: HttpExchange, presentationId: String, placementId: String?) {
        val file = if (presentationId.matches(Regex("[A-Za-z0-9_-]+")))
            PaywallBackend::class.java.getResourceAsStream("/stubs/paywall/presentations/$presentationId.json") else null
        if (file == null) {
            send(exchange, 404, error("Presentation $presentationId not found"))
            return
        }
        var presentation = withImageUrls(Json.parseToJsonElement(file.use { it.readBytes() }.decodeToString())).jsonObject
        if (placementId != null) presentation = JsonObject(presentation + ("placement_vendor_id" to JsonPrimitive(placementId)))
        send(exchange, 200, presentation)
    }

    private fun withImageUrls(element: JsonElement): JsonElement = when (element) {
        is JsonObject -> JsonObject(element.mapValues { (key, value) ->
            val text = (value as? JsonPrimitive)?.takeIf { it.isString }?.content
            if (key == "image_url" && text != null && text.startsWith("/")) JsonPrimitive(url + text)
            else withImageUrls(value)
        })
        is JsonArray -> JsonArray(element.map { withImageUrls(it) })
        else -> element
    }

    private fun subscriptions(userId: String): JsonArray = buildJsonArray {
        data.getValue("subscriptions").jsonArray.map { it.jsonObject }
            .filter { it.getValue("user").jsonPrimitive.content == userId }
            .forEach { subscription ->
                val planId = subscription.getValue("plan_vendor_id").jsonPrimitive.content
                val product = data.getValue("products").jsonArray.map { it.jsonObject }.first { product ->
                    product.getValue("plans").jsonArray.any { it.jsonObject["vendor_id"]?.jsonPrimitive?.content == planId }
                }
                add(buildJsonObject {
                    put("product", product)
                    put("plan", product.getValue("plans").jsonArray.first { it.jsonObject["vendor_id"]?.jsonPrimitive?.content == planId })
                    put("data", buildJsonObject {
                        put("store_type", subscription.getValue("store_type"))
                        put("next_renewal_at", subscription.getValue("next_renewal_at"))
                    })
                })
            }
    }

    /** A PNG of the image's size and background colour with a disc of its shape colour in the middle. */
    private fun image(exchange: HttpExchange, name: String) {
        val image = data.getValue("images").jsonObject[name]?.jsonObject
        if (image == null) {
            send(exchange, 404, error("Image $name not found"))
            return
        }
        val width = image.getValue("width").jsonPrimitive.int
        val height = image.getValue("height").jsonPrimitive.int
        val background = image.getValue("background").jsonPrimitive.content.removePrefix("#").toInt(16)
        val shape = image.getValue("shape").jsonPrimitive.content.removePrefix("#").toInt(16)
        val radius = minOf(width, height) * 0.35
        val pixels = ByteArrayOutputStream()
        DeflaterOutputStream(pixels).use { out ->
            for (y in 0 until height) {
                out.write(0)
                for (x in 0 until width) {
                    val dx = x - width / 2.0
                    val dy = y - height / 2.0
                    val color = if (dx * dx + dy * dy <= radius * radius) shape else background
                    out.write(color shr 16 and 0xFF)
                    out.write(color shr 8 and 0xFF)
                    out.write(color and 0xFF)
                }
            }
        }
        val png = ByteArrayOutputStream()
        val out = DataOutputStream(png)
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        val header = ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(width); writeInt(height); write(byteArrayOf(8, 2, 0, 0, 0)) } }
        chunk(out, "IHDR", header.toByteArray())
        chunk(out, "IDAT", pixels.toByteArray())
        chunk(out, "IEND", ByteArray(0))
        send(exchange, 200, png.toByteArray(), "image/png")
    }

    private fun chunk(out: DataOutputStream, type: String, body: ByteArray) {
        val crc = CRC32()
        crc.update(type.toByteArray())
        crc.update(body)
        out.writeInt(body.size)
        out.write(type.toByteArray())
        out.write(body)
        out.writeInt(crc.value.toInt())
    }

    private fun error(message: String) = buildJsonObject { put("error", message) }

    private fun send(exchange: HttpExchange, status: Int, body: JsonElement) =
        send(exchange, status, body.toString().toByteArray(), "application/json")

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray, contentType: String) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    companion object {
        /** Starts the server with the data of stubs/paywall/backend.json. */
        @JvmStatic
        fun start(): PaywallBackend {
            val text = PaywallBackend::class.java.getResourceAsStream("/stubs/paywall/backend.json")!!.use { it.readBytes() }.decodeToString()
            return PaywallBackend(Json.parseToJsonElement(text).jsonObject)
        }
    }
}
