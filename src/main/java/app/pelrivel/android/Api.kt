/*
 * Wraps the server's token-authenticated JSON API for the app. Each public suspend function runs
 * on Dispatchers.IO and gets a configured connection from verbindung. For POST requests it writes
 * a UTF-8 JSON body first. It then hands the connection to auswerten, which throws ApiFehler for
 * non-2xx codes and otherwise parses the body. Absent JSON arrays map to empty lists, so callers
 * never receive null collections.
 */
package app.pelrivel.android

import android.util.Base64
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** HTTP-Zugriff auf den Server mit Zugangsschlüssel. */
object Api {

    private fun verbindung(einstellungen: Einstellungen, pfad: String, methode: String): HttpURLConnection {
        // trimEnd('/') prevents a double slash when the stored base address ends in '/', so every
        // pfad must start with '/'.
        val verbindung = URL(einstellungen.serverAdresse().trimEnd('/') + pfad).openConnection() as HttpURLConnection
        verbindung.requestMethod = methode
        verbindung.setRequestProperty("Authorization", "Bearer ${einstellungen.token()}")
        verbindung.setRequestProperty("Accept", "application/json")
        // Both timeouts are in milliseconds: 15 seconds to connect and 60 seconds between reads;
        // analysieren raises the read timeout afterwards.
        verbindung.connectTimeout = 15_000
        verbindung.readTimeout = 60_000
        return verbindung
    }

    private fun auswerten(verbindung: HttpURLConnection): JSONObject {
        // Reading responseCode sends the request, so POST callers must write their body before
        // calling auswerten.
        val code = verbindung.responseCode
        // errorStream can be null for some failures; the elvis operator then yields an empty text
        // instead of throwing.
        val text = (if (code in 200..299) verbindung.inputStream else verbindung.errorStream)
            ?.bufferedReader()?.use { it.readText() } ?: ""
        if (code !in 200..299) {
            // The error body may not be JSON, so parsing is wrapped; optString gives an empty
            // string for a missing "error" key, which the blank check below treats like no
            // message.
            val meldung = runCatching { JSONObject(text).optString("error") }.getOrNull()
            throw ApiFehler(
                when (code) {
                    // A 401 always gets this fixed text, even if the server sent its own error
                    // message.
                    HttpURLConnection.HTTP_UNAUTHORIZED -> "Zugangsschlüssel wird nicht akzeptiert"
                    else -> if (meldung.isNullOrBlank()) "Server antwortet mit $code" else meldung
                },
                code,
            )
        }
        // An empty success body becomes an empty JSONObject, so the callers' opt lookups fall back
        // to their defaults instead of failing to parse.
        return if (text.isBlank()) JSONObject() else JSONObject(text)
    }

    /** Lädt Repositories, Profile, Bereiche und Funktionsschalter vom Server. */
    suspend fun konfiguration(einstellungen: Einstellungen): Konfiguration = withContext(Dispatchers.IO) {
        val antwort = auswerten(verbindung(einstellungen, "/api/config", "GET"))
        Konfiguration(
            antwort.optJSONArray("repos")?.let { liste -> (0 until liste.length()).map { liste.getString(it) } }.orEmpty(),
            antwort.optJSONArray("profiles")?.let { liste ->
                (0 until liste.length()).map { i ->
                    val p = liste.getJSONObject(i)
                    // optString returns "" for missing keys, so a missing "repo" becomes null via
                    // takeIf, while id and name stay empty strings.
                    Profil(
                        p.optString("id"),
                        p.optString("name"),
                        p.optString("repo").takeIf { it.isNotBlank() },
                        p.optJSONArray("labels")?.let { ls -> (0 until ls.length()).map { ls.getString(it) } }.orEmpty(),
                    )
                }
            }.orEmpty(),
            antwort.optString("defaultRepo").takeIf { it.isNotBlank() },
            antwort.optJSONArray("bereiche")?.let { bl ->
                (0 until bl.length()).map { i -> bl.getJSONObject(i).let { Bereich(it.optString("id"), it.optString("name")) } }
            }.orEmpty(),
            antwort.optBoolean("analyse"),
            antwort.optBoolean("bildanalyse"),
        )
    }

    suspend fun labels(einstellungen: Einstellungen, repo: String): List<Label> = withContext(Dispatchers.IO) {
        // Encoding keeps reserved characters intact in the query, for example "a/b c" is sent as
        // "a%2Fb+c".
        val pfad = "/api/labels?repo=" + URLEncoder.encode(repo, "UTF-8")
        val antwort = auswerten(verbindung(einstellungen, pfad, "GET"))
        antwort.optJSONArray("labels")?.let { liste ->
            (0 until liste.length()).map { i -> liste.getJSONObject(i).let { Label(it.optString("name"), it.optString("color"), it.optString("scope")) } }
        }.orEmpty()
    }

    /**
     * Holt Vorschläge zu Hinweis und Fotos. Die Lesezeit ist dafür auf drei Minuten verlängert.
     */
    suspend fun analysieren(einstellungen: Einstellungen, bereiche: Set<String>, hinweis: String, bilder: List<Bild>): List<Vorschlag> = withContext(Dispatchers.IO) {
        val korpus = JSONObject()
        // The array order follows the iteration order of the given Set.
        korpus.put("bereiche", JSONArray(bereiche.toList()))
        korpus.put("hinweis", hinweis)
        val fotos = JSONArray()
        // Nur die ersten zwei Fotos werden gesendet.
        bilder.take(2).forEach { bild ->
            fotos.put(JSONObject().apply {
                put("name", bild.name)
                put("type", bild.typ)
                // NO_WRAP keeps the Base64 text on one line with no embedded newlines inside the
                // JSON string.
                put("data", Base64.encodeToString(bild.daten, Base64.NO_WRAP))
            })
        }
        korpus.put("files", fotos)

        val verbindung = verbindung(einstellungen, "/api/analyse", "POST")
        verbindung.doOutput = true
        // This replaces the 60-second read timeout set in verbindung, because analysis responses
        // can take up to three minutes.
        verbindung.readTimeout = 180_000
        verbindung.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        // use closes the output stream after writing, which completes the request body before
        // auswerten reads the response.
        verbindung.outputStream.use { it.write(korpus.toString().toByteArray(Charsets.UTF_8)) }
        val antwort = auswerten(verbindung)
        // A missing "vorschlaege" array results in an empty list rather than an error.
        antwort.optJSONArray("vorschlaege")?.let { liste ->
            (0 until liste.length()).map { i -> liste.getJSONObject(i).let { Vorschlag(it.optString("titel"), it.optString("text")) } }
        }.orEmpty()
    }

    /** Legt das Issue mit Labels und Fotos an. */
    suspend fun issueAnlegen(einstellungen: Einstellungen, repo: String, titel: String, text: String, labels: List<String>, bilder: List<Bild>): Ergebnis = withContext(Dispatchers.IO) {
        val korpus = JSONObject()
        korpus.put("repo", repo)
        korpus.put("title", titel)
        korpus.put("body", text)
        korpus.put("labels", JSONArray(labels))
        val fotos = JSONArray()
        // All given photos are sent here, unlike analysieren, which sends at most two.
        bilder.forEach { bild ->
            fotos.put(JSONObject().apply {
                put("name", bild.name)
                put("type", bild.typ)
                put("data", Base64.encodeToString(bild.daten, Base64.NO_WRAP))
            })
        }
        korpus.put("files", fotos)

        val verbindung = verbindung(einstellungen, "/api/issues", "POST")
        verbindung.doOutput = true
        verbindung.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        verbindung.outputStream.use { it.write(korpus.toString().toByteArray(Charsets.UTF_8)) }
        val antwort = auswerten(verbindung)
        // optInt returns 0 when "number" or "attachments" is missing, so a 0 number means the
        // server sent none.
        Ergebnis(
            antwort.optInt("number"),
            antwort.optString("url"),
            antwort.optInt("attachments"),
            antwort.optJSONArray("missingLabels")?.let { ls -> (0 until ls.length()).map { ls.getString(it) } }.orEmpty(),
            antwort.optJSONArray("failed")?.let { fs -> (0 until fs.length()).map { fs.getString(it) } }.orEmpty(),
        )
    }
}
