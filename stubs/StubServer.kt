/*
 * STAND-IN, not the real server: a small working replacement of the app's own server, which
 * can't be had here. It answers the four calls of Api.kt (GET /api/config, GET /api/labels,
 * POST /api/analyse, POST /api/issues) from its data file (stubs/daten.json) and the request, and
 * writes created issues with their attachments under a folder given at start. The AI model behind
 * /api/analyse is only imitated: suggestions are put together from the hint, the areas and the
 * photos' names.
 *
 * Alone: JAVA_HOME=... mvn -q test-compile exec:java -Dexec.mainClass=app.pelrivel.stub.StubServerKt
 *        -Dexec.classpathScope=test -Dexec.args="8080 target/issues"
 */
package app.pelrivel.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject

class StubServer(private val daten: JSONObject, private val ablage: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val repos = daten.getJSONObject("repos")
    val token: String = daten.getString("token")
    val adresse: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/api/") { austausch ->
            val (code, antwort) = try {
                beantworten(austausch)
            } catch (fehler: Exception) {
                400 to fehlerText("Ungültige Anfrage: ${fehler.message}")
            }
            val bytes = antwort.toString().toByteArray(Charsets.UTF_8)
            austausch.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            austausch.sendResponseHeaders(code, bytes.size.toLong())
            austausch.responseBody.use { it.write(bytes) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun fehlerText(text: String) = JSONObject().put("error", text)

    private fun beantworten(austausch: HttpExchange): Pair<Int, JSONObject> {
        if (austausch.requestHeaders.getFirst("Authorization") != "Bearer $token") {
            return 401 to fehlerText("Unbekannter Zugangsschlüssel")
        }
        val ziel = "${austausch.requestMethod} ${austausch.requestURI.path}"
        return when (ziel) {
            "GET /api/config" -> 200 to konfiguration()
            "GET /api/labels" -> {
                val repo = abfrage(austausch.requestURI.rawQuery)["repo"].orEmpty()
                if (!repos.has(repo)) 404 to fehlerText("Repository $repo gibt es nicht")
                else 200 to JSONObject().put("labels", repos.getJSONArray(repo))
            }
            "POST /api/analyse" -> analysieren(koerper(austausch))
            "POST /api/issues" -> anlegen(koerper(austausch))
            else -> 404 to fehlerText("Unbekannter Aufruf: $ziel")
        }
    }

    private fun abfrage(roh: String?): Map<String, String> =
        roh.orEmpty().split('&').filter { '=' in it }.associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun koerper(austausch: HttpExchange) =
        JSONObject(austausch.requestBody.bufferedReader(Charsets.UTF_8).use { it.readText() })

    private fun konfiguration() = JSONObject()
        .put("repos", JSONArray(repos.keys().asSequence().toList()))
        .put("profiles", daten.getJSONArray("profiles"))
        .put("defaultRepo", daten.optString("defaultRepo"))
        .put("bereiche", daten.getJSONArray("bereiche"))
        .put("analyse", daten.optBoolean("analyse"))
        .put("bildanalyse", daten.optBoolean("bildanalyse"))

    private fun namen(liste: JSONArray?, feld: String? = null): List<String> =
        (0 until (liste?.length() ?: 0)).map { if (feld == null) liste!!.getString(it) else liste!!.getJSONObject(it).getString(feld) }

    /** Stellt Vorschläge aus Hinweis, Bereichen und (mit Bildanalyse) den Namen der Fotos zusammen. */
    private fun analysieren(anfrage: JSONObject): Pair<Int, JSONObject> {
        if (!daten.optBoolean("analyse")) return 403 to fehlerText("Die Analyse ist auf diesem Server ausgeschaltet")
        val hinweis = anfrage.optString("hinweis").trim()
        val fotos = if (daten.optBoolean("bildanalyse")) namen(anfrage.optJSONArray("files"), "name") else emptyList()
        val gewaehlt = namen(anfrage.optJSONArray("bereiche")).toSet()
        val alle = daten.getJSONArray("bereiche")
        val bereiche = (0 until alle.length()).map { alle.getJSONObject(it) }
            .filter { it.getString("id") in gewaehlt }.map { it.getString("name") }
        val vorschlaege = JSONArray()
        if (hinweis.isNotEmpty() || fotos.isNotEmpty()) {
            val kern = hinweis.substringBefore(" — ").ifEmpty { "Auffälligkeit auf ${fotos.joinToString(", ")}" }
            val vorsatz = bereiche.joinToString("") { "[$it] " }
            val details = listOfNotNull(
                hinweis.takeIf { it.isNotEmpty() },
                bereiche.takeIf { it.isNotEmpty() }?.let { "Bereiche: ${it.joinToString(", ")}" },
                fotos.takeIf { it.isNotEmpty() }?.let { "Bilder: ${it.joinToString(", ")}" },
            ).joinToString("\n")
            vorschlaege.put(JSONObject().put("titel", vorsatz + kern).put("text", details))
            vorschlaege.put(JSONObject().put("titel", "Fehler: $kern").put("text", "Beobachtet:\n$details\n\nErwartet:\n"))
        }
        return 200 to JSONObject().put("vorschlaege", vorschlaege)
    }

    /** Legt das Issue als Ordner <ablage>/<repo>/<nummer> mit issue.json und den Anhängen an. */
    @Synchronized
    private fun anlegen(anfrage: JSONObject): Pair<Int, JSONObject> {
        val repo = anfrage.optString("repo")
        val titel = anfrage.optString("title").trim()
        if (!repos.has(repo)) return 404 to fehlerText("Repository $repo gibt es nicht")
        if (titel.isEmpty()) return 422 to fehlerText("Ein Issue braucht einen Titel")
        val vorhanden = namen(repos.getJSONArray(repo), "name").toSet()
        val labels = namen(anfrage.optJSONArray("labels"))
        val repoOrdner = File(ablage, repo)
        val nummer = (repoOrdner.list()?.mapNotNull { it.toIntOrNull() }?.maxOrNull() ?: 0) + 1
        val ordner = File(repoOrdner, nummer.toString()).apply { mkdirs() }
        val fehlgeschlagen = JSONArray()
        var gespeichert = 0
        val fotos = anfrage.optJSONArray("files") ?: JSONArray()
        for (i in 0 until fotos.length()) {
            val foto = fotos.getJSONObject(i)
            val name = File(foto.optString("name")).name
            val bytes = runCatching { Base64.getDecoder().decode(foto.optString("data")) }.getOrNull()
            if (bytes == null) {
                fehlgeschlagen.put("$name: nicht lesbar")
            } else {
                File(ordner, name).writeBytes(bytes)
                gespeichert++
            }
        }
        val issue = JSONObject()
            .put("title", titel)
            .put("body", anfrage.optString("body"))
            .put("labels", JSONArray(labels.filter { it in vorhanden }))
        File(ordner, "issue.json").writeText(issue.toString(2))
        return 201 to JSONObject()
            .put("number", nummer)
            .put("url", "$adresse/$repo/issues/$nummer")
            .put("attachments", gespeichert)
            .put("missingLabels", JSONArray(labels.filter { it !in vorhanden }))
            .put("failed", fehlgeschlagen)
    }
}

/** Startet den Stand-in allein: [Port] [Ablageordner] [Datendatei]. */
fun main(args: Array<String>) {
    val daten = JSONObject(File(args.getOrElse(2) { "stubs/daten.json" }).readText())
    val ablage = File(args.getOrElse(1) { "target/issues" })
    val server = StubServer(daten, ablage, args.getOrElse(0) { "8080" }.toInt()).start()
    println("Stand-in server at ${server.adresse}, token: ${server.token}, issues under ${ablage.absolutePath}")
    Thread.currentThread().join()
}
