// A small working replacement for the app's REST API server, which can't be had: the endpoints that
// TrackingService calls, served from memory by OkHttp's MockWebServer on a loopback port, for the
// tests and the start command. JSON goes through a default Gson, as the app's GsonConverterFactory,
// so dates go both ways. The data below is what the server holds when it starts and after reset().
package stubs.apiserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import inov.com.trafic.data.entity.ResponseApi
import inov.com.trafic.data.entity.ResponseToken
import inov.com.trafic.data.entity.ResponseTracking
import inov.com.trafic.data.repository.Agence
import inov.com.trafic.data.repository.Answer
import inov.com.trafic.data.repository.Matter
import inov.com.trafic.data.repository.User

import java.net.InetAddress
import java.util.UUID

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

private val SEED_AGENCES = listOf(
        Agence(1, "Agence Entrer", "Gare maritime, voie d'entrée", "71 000 001", "entrer@trafic.local", "", "36.8065,10.1815"),
        Agence(2, "Agence Sortir", "Gare maritime, voie de sortie", "71 000 002", "sortir@trafic.local", "", "36.8070,10.1820"))

private val SEED_MATTERS = listOf(
        Matter(1, 0, "Nombre approximatif de voiture"),
        Matter(2, 0, "Longueur de la file d'attente (en m)"),
        Matter(3, 0, "Nombre BATTAH"),
        Matter(4, 0, "Durée estimée d'attente"))

private val SEED_ACCOUNTS = listOf(
        Account(1, "admin", "admin@trafic.local", "admin123", "ROLE_ADMIN"))

private data class Account(val id: Int, val pseudo: String, val email: String, val password: String, val role: String)

class ApiServer {

    private val gson = Gson()
    private val server = MockWebServer()

    private val agences = mutableListOf<Agence>()
    private val storedMatters = mutableListOf<Matter>()
    private val storedAnswers = mutableListOf<Answer>()
    private val accounts = mutableListOf<Account>()
    private val tokens = mutableMapOf<String, Account>()
    private var nextMatterId = 0
    private var nextAnswerId = 0
    private var nextAccountId = 0

    /** The answers the server holds now. */
    val answers: List<Answer>
        @Synchronized get() = storedAnswers.toList()

    /** The questions the server holds now. */
    val matters: List<Matter>
        @Synchronized get() = storedMatters.map { it.copy() }

    init {
        reset()
    }

    /** Starts on a loopback port and returns the base URL, ending with "/". */
    fun start(): String {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        })
        server.start(InetAddress.getLoopbackAddress(), 0)
        return server.url("/").toString()
    }

    /** Back to the seed data, with no token issued. */
    @Synchronized
    fun reset() {
        agences.clear()
        agences.addAll(SEED_AGENCES.map { it.copy() })
        storedMatters.clear()
        storedMatters.addAll(SEED_MATTERS.map { it.copy() })
        storedAnswers.clear()
        accounts.clear()
        accounts.addAll(SEED_ACCOUNTS)
        tokens.clear()
        nextMatterId = storedMatters.size + 1
        nextAnswerId = 1
        nextAccountId = accounts.size + 1
    }

    fun shutdown() {
        server.shutdown()
    }

    @Synchronized
    private fun handle(request: RecordedRequest): MockResponse {
        val route = request.method + " " + request.path.substringBefore('?').removePrefix("/")
        val body = request.body.readUtf8()
        val matterId = route.substringAfter(" question/", "").toIntOrNull()
        return when {
            route == "POST register" -> register(json(body))
            route == "POST resetPassword" -> resetPassword(json(body))
            route == "POST login_check" -> login(json(body))
            route == "GET anonymous/questions" -> reply(200, storedMatters)
            route == "GET anonymous/agences" -> reply(200, agences)
            route == "GET anonymous/realTime" -> reply(200, storedAnswers)
            route == "GET user" -> withAccount(request) { reply(200, User(it.id, it.email, it.role, true)) }
            route == "POST question" -> withAccount(request) { saveMatter(json(body)) }
            route == "POST answer" -> withAccount(request) { saveAnswers(it, gson.fromJson(body, JsonArray::class.java)) }
            matterId != null && route.startsWith("PUT ") -> withAccount(request) { updateMatter(matterId, json(body)) }
            matterId != null && route.startsWith("DELETE ") -> withAccount(request) { deleteMatter(matterId) }
            else -> status(404)
        }
    }

    private fun register(info: JsonObject): MockResponse {
        val pseudo = info.get("pseudo").asString
        val email = info.get("email").asString
        if (accounts.any { it.pseudo.equals(pseudo, true) || it.email.equals(email, true) }) {
            return reply(203, ResponseApi(203, "Ce pseudo ou cette adresse e-mail est déjà utilisé", ""))
        }
        val account = Account(nextAccountId++, pseudo, email, info.get("password").asString, "ROLE_AGENT")
        accounts.add(account)
        return reply(200, ResponseApi(200, "Votre compte a été créé", issueToken(account)))
    }

    private fun resetPassword(info: JsonObject): MockResponse {
        val pseudo = info.get("pseudo").asString
        if (accounts.none { it.pseudo == pseudo }) {
            return reply(200, ResponseApi(400, "Aucun compte ne correspond à ce pseudo", ""))
        }
        return reply(200, ResponseApi(200, "Un nouveau mot de passe a été envoyé à votre adresse e-mail", ""))
    }

    private fun login(info: JsonObject): MockResponse {
        val username = info.get("username").asString
        val password = info.get("password").asString
        val account = accounts.find { (it.email == username || it.pseudo == username) && it.password == password }
                ?: return status(401)
        return reply(200, ResponseToken(issueToken(account), 200, ""))
    }

    private fun saveMatter(info: JsonObject): MockResponse {
        val matter = Matter(nextMatterId++, info.get("agence_id").asInt, info.get("question").asString)
        storedMatters.add(matter)
        return reply(200, ResponseTracking(200, matter.id, listOf()))
    }

    private fun updateMatter(matterId: Int, info: JsonObject): MockResponse {
        val matter = storedMatters.find { it.id == matterId } ?: return status(404)
        matter.question = info.get("question").asString
        matter.agence_id = info.get("agence_id").asInt
        return reply(200, ResponseTracking(200, matterId, listOf()))
    }

    private fun deleteMatter(matterId: Int): MockResponse {
        if (!storedMatters.removeAll { it.id == matterId }) {
            return status(404)
        }
        return reply(200, ResponseTracking(200, matterId, listOf()))
    }

    /** Each element is an Answer with an extra "location", which is not kept. */
    private fun saveAnswers(account: Account, infoAnswers: JsonArray): MockResponse {
        var lastId = 0
        for (element in infoAnswers) {
            val sent = gson.fromJson(element, Answer::class.java)
            lastId = nextAnswerId++
            storedAnswers.add(Answer(lastId, sent.question_id, sent.agence_id, sent.content, sent.date, sent.color, account.id))
        }
        return reply(200, ResponseTracking(200, lastId, listOf()))
    }

    private fun issueToken(account: Account): String {
        val token = UUID.randomUUID().toString()
        tokens[token] = account
        return token
    }

    private fun withAccount(request: RecordedRequest, action: (Account) -> MockResponse): MockResponse {
        val account = tokens[request.getHeader("Authorization")?.removePrefix("Bearer ")] ?: return status(401)
        return action(account)
    }

    private fun json(body: String): JsonObject = gson.fromJson(body, JsonObject::class.java)

    private fun reply(code: Int, value: Any): MockResponse =
            status(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(value))

    private fun status(code: Int): MockResponse = MockResponse().setResponseCode(code)
}
