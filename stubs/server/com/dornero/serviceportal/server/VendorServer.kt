// Stand-in for the vendor server, which can't be had here: a small working server for the calls
// that ApiService declares, on 127.0.0.1 at the port of the app's base_url setting. State lives in
// memory, seeded from vendors.json beside this file; booking days count from the day it starts.
package com.dornero.serviceportal.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class VendorServer(private val port: Int = 8089, dataFile: File = File("stubs/server/vendors.json")) {

    class Service(val id: Int, val name: String, val price: String)

    class Booking(
        val id: Int, val service: Service, val day: Long, val phone: String?, val location: String?,
        @SerializedName("booking_status") val bookingStatus: String
    )

    class Vendor(
        val id: Int, val email: String, var password: String, var name: String, val phone: String,
        var address: String, var lat: String, var long: String, val bookings: List<Booking>
    ) {
        /** The FCM token of the vendor's device, as the last login sent it. */
        var deviceToken: String? = null
    }

    class Data(val vendors: List<Vendor>)

    class Message(val name: String, val email: String, val phone: String, val message: String)

    private val gson = Gson()
    val vendors: List<Vendor> = gson.fromJson(dataFile.readText(), Data::class.java).vendors
    val messages: MutableList<Message> = mutableListOf()
    /** Signed-in vendors by token, and issued one-time codes. */
    val sessions = ConcurrentHashMap<String, Vendor>()
    val codes = ConcurrentHashMap<String, Vendor>()
    private val random = SecureRandom()
    private val today: LocalDate = LocalDate.now()
    private var server: HttpServer? = null

    fun start(): VendorServer {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/api/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                reply(exchange, 500, failure("Server error"))
            }
        }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val route = exchange.requestMethod + " " + exchange.requestURI.path.removePrefix("/api/")
        val form = parse(exchange.requestURI.rawQuery) + parse(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        when (route) {
            "POST login" -> login(exchange, form)
            "POST forgot-password" -> forgotPassword(exchange, form)
            "POST reset-password" -> resetPassword(exchange, form)
            "POST contact-us" -> contact(exchange, form)
            "POST change-password", "POST update-profile", "GET dashboard", "GET tasks", "POST logout" -> {
                val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                val vendor = token?.let { sessions[it] }
                if (vendor == null) {
                    reply(exchange, 401, failure("Unauthenticated."))
                    return
                }
                when (route) {
                    "POST change-password" -> changePassword(exchange, form, vendor)
                    "POST update-profile" -> updateProfile(exchange, form, vendor, token)
                    "GET dashboard" -> dashboard(exchange, vendor)
                    "GET tasks" -> tasks(exchange, form, vendor)
                    else -> {
                        sessions.remove(token)
                        reply(exchange, 200, success("Logged out successfully"))
                    }
                }
            }
            else -> reply(exchange, 404, failure("Not found"))
        }
    }

    private fun login(exchange: HttpExchange, form: Map<String, String>) {
        val vendor = vendors.find { it.email == form["email"] && it.password == form["password"] }
        if (vendor == null || form["user_type"] != "vendor") {
            reply(exchange, 200, failure("Invalid email or password"))
            return
        }
        val token = UUID.randomUUID().toString()
        sessions[token] = vendor
        vendor.deviceToken = form["device_token"]
        reply(exchange, 200, success("Login successful").also { it.add("data", user(vendor, token)) })
    }

    private fun forgotPassword(exchange: HttpExchange, form: Map<String, String>) {
        val vendor = vendors.find { it.email == form["email"] || it.phone == form["email"] }
        if (vendor == null) {
            reply(exchange, 200, failure("No vendor has this email or phone"))
            return
        }
        val code = (100000 + random.nextInt(900000)).toString()
        codes[code] = vendor
        println("One-time code for ${vendor.email}: $code")
        val data = JsonObject().also { it.addProperty("otp", code.toInt()) }
        reply(exchange, 200, success("A one-time code has been sent").also { it.add("data", data) })
    }

    private fun resetPassword(exchange: HttpExchange, form: Map<String, String>) {
        val vendor = codes[form["otp"]]
        when {
            vendor == null -> reply(exchange, 200, failure("The code is not valid"))
            form["password"] != form["confirm_password"] ->
                reply(exchange, 200, failure("The password and its confirmation do not match"))
            else -> {
                vendor.password = form["password"]!!
                codes.remove(form["otp"])
                reply(exchange, 200, success("Your password has been reset"))
            }
        }
    }

    private fun changePassword(exchange: HttpExchange, form: Map<String, String>, vendor: Vendor) {
        when {
            form["current_password"] != vendor.password ->
                reply(exchange, 404, failure("Current password not match."))
            form["new_password"] != form["confirm_password"] -> {
                val errors = JsonObject()
                errors.add("confirm_password", gson.toJsonTree(listOf("The confirm password and new password must match.")))
                reply(exchange, 200, failure("The new password and its confirmation do not match").also { it.add("errors", errors) })
            }
            else -> {
                vendor.password = form["new_password"]!!
                reply(exchange, 200, success("Password changed successfully"))
            }
        }
    }

    private fun contact(exchange: HttpExchange, form: Map<String, String>) {
        val message = Message(form["name"] ?: "", form["email"] ?: "", form["phone"] ?: "", form["message"] ?: "")
        messages.add(message)
        println("Contact message from ${message.name} <${message.email}>, ${message.phone}: ${message.message}")
        reply(exchange, 200, success("Your message has been sent"))
    }

    private fun updateProfile(exchange: HttpExchange, form: Map<String, String>, vendor: Vendor, token: String) {
        form["name"]?.let { vendor.name = it }
        form["address"]?.let { vendor.address = it }
        form["address_lat"]?.let { vendor.lat = it }
        form["address_long"]?.let { vendor.long = it }
        reply(exchange, 200, success("Profile updated").also { it.add("data", user(vendor, token)) })
    }

    private fun dashboard(exchange: HttpExchange, vendor: Vendor) {
        val data = JsonObject()
        data.add("todayBookings", gson.toJsonTree(vendor.bookings.filter { it.day == 0L }.map(::dashboardRow)))
        data.add("upcomingBookings", gson.toJsonTree(vendor.bookings.filter { it.day > 0L }.map(::dashboardRow)))
        reply(exchange, 200, success("Bookings").also { it.add("data", data) })
    }

    private fun tasks(exchange: HttpExchange, form: Map<String, String>, vendor: Vendor) {
        val all = vendor.bookings.sortedWith(compareBy({ it.day }, { it.id }))
        val totalPages = maxOf(1, (all.size + PAGE_SIZE - 1) / PAGE_SIZE)
        // Pages count from 1; the app asks for page 0 first, which is the first page.
        val page = maxOf(1, form["page"]?.toIntOrNull() ?: 1)
        val rows = all.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map { booking ->
            mapOf(
                "id" to booking.id, "service_name" to booking.service.name, "date" to date(booking),
                "phone" to booking.phone, "address" to booking.location, "booking_status" to booking.bookingStatus
            )
        }
        val data = JsonObject()
        data.addProperty("current_page", page)
        data.addProperty("total_pages", totalPages)
        data.add("bookings", gson.toJsonTree(rows))
        reply(exchange, 200, success("Tasks").also { it.add("data", data) })
    }

    private fun dashboardRow(booking: Booking): Map<String, Any?> = mapOf(
        "id" to booking.id, "service" to booking.service, "date" to date(booking), "phone" to booking.phone,
        "location" to booking.location, "booking_status" to booking.bookingStatus
    )

    private fun date(booking: Booking): String = today.plusDays(booking.day).toString()

    private fun user(vendor: Vendor, token: String): JsonObject = JsonObject().also {
        it.addProperty("token", token)
        it.addProperty("user_id", vendor.id)
        it.addProperty("name", vendor.name)
        it.addProperty("email", vendor.email)
        it.addProperty("phone", vendor.phone)
        it.addProperty("address", vendor.address)
        it.addProperty("address_lat", vendor.lat)
        it.addProperty("address_long", vendor.long)
    }

    private fun success(message: String) = JsonObject().also {
        it.addProperty("success", true)
        it.addProperty("message", message)
    }

    private fun failure(message: String) = JsonObject().also {
        it.addProperty("success", false)
        it.addProperty("message", message)
    }

    private fun parse(encoded: String?): Map<String, String> =
        encoded.orEmpty().split("&").filter { it.isNotEmpty() }.associate { pair ->
            val parts = pair.split("=", limit = 2)
            URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        }

    private fun reply(exchange: HttpExchange, status: Int, body: JsonObject) {
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val PAGE_SIZE = 5

        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: 8089
            VendorServer(port).start()
            println("Vendor server listening on http://127.0.0.1:$port/api/")
        }
    }
}
