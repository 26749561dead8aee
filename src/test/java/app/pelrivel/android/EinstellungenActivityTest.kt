/*
 * Checks the settings screen against a fresh StubServer: login shows the server's counts and
 * areas, and a blank or rejected token keeps the entry fields. It also checks that the analysis
 * line follows the server's switches, area choices are stored, and a stored, checked access is
 * verified again on opening. The last test checks how Api turns HTTP errors into messages. Tests
 * change daten between calls, since the server reads it on every request.
 */
package app.pelrivel.android

import android.view.View
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EinstellungenActivityTest : ServerTest() {

    private fun oeffnen() = Robolectric.buildActivity(EinstellungenActivity::class.java).setup().get()

    private fun EinstellungenActivity.bereiche() = chips(R.id.bereiche)

    @Test
    fun anmeldenZeigtWasDerServerKennt() {
        val seite = oeffnen()
        seite.anmelden(server.adresse, server.token)

        assertEquals("Angemeldet: 3 Repositories, 3 Profile", seite.text(R.id.status))
        assertTrue(!seite.sichtbar(R.id.zugangsfelder) && seite.sichtbar(R.id.angemeldet))
        assertEquals(listOf("Anmeldung", "Bezahlen", "Suche"), seite.bereiche().map { it.text.toString() })
        assertEquals(seite.getString(R.string.analyse_mit_bild), seite.text(R.id.analyseStatus))
        assertEquals(server.token, Einstellungen(app).token())
    }

    @Test
    fun anmeldenMeldetLeereFelderUndAbgelehntenZugang() {
        val seite = oeffnen()
        // A token of only a space is treated as empty.
        seite.anmelden(server.adresse, " ")
        assertEquals(seite.getString(R.string.fehler_felder_leer), seite.text(R.id.status))

        seite.anmelden(server.adresse, "falsch")
        // The server's own 401 text is replaced by the app's fixed message.
        assertEquals("Zugangsschlüssel wird nicht akzeptiert", seite.text(R.id.status))
        assertTrue(seite.sichtbar(R.id.zugangsfelder) && !seite.sichtbar(R.id.angemeldet))
    }

    @Test
    fun analyseZeileFolgtDenSchalternDesServers() {
        daten.put("bildanalyse", false)
        val seite = oeffnen()
        seite.anmelden(server.adresse, server.token)
        assertEquals(seite.getString(R.string.analyse_ohne_bild), seite.text(R.id.analyseStatus))

        // With analysis off, the line says off whatever the image switch is, yet the three area
        // chips remain.
        daten.put("analyse", false)
        seite.anmelden(server.adresse, server.token)
        assertEquals(seite.getString(R.string.analyse_aus), seite.text(R.id.analyseStatus))
        assertEquals(3, seite.bereiche().size)
    }

    @Test
    fun bereicheWerdenGemerkt() {
        val seite = oeffnen()
        seite.anmelden(server.adresse, server.token)
        // Chips follow the server's order Anmeldung, Bezahlen, Suche, so clicks on indexes 1 and 2
        // store the ids of Bezahlen and Suche, not their names.
        seite.bereiche()[1].performClick()
        seite.bereiche()[2].performClick()
        assertEquals(setOf("zahlung", "suche"), Einstellungen(app).bereiche())

        // A second click unchecks the chip and removes its id at once.
        seite.bereiche()[2].performClick()
        assertEquals(setOf("zahlung"), Einstellungen(app).bereiche())
    }

    @Test
    fun gepruefterZugangWirdBeimStartErneutGeprueft() {
        zugangEinrichten()
        val seite = oeffnen()
        warteBis { seite.sichtbar(R.id.angemeldet) }
        assertEquals("Angemeldet: 3 Repositories, 3 Profile", seite.text(R.id.status))

        seite.requireViewById<View>(R.id.zugangAendern).performClick()
        assertTrue(seite.sichtbar(R.id.zugangsfelder) && !seite.sichtbar(R.id.angemeldet))
        assertEquals(server.adresse, seite.text(R.id.server))
    }

    @Test
    fun apiWertetAntwortenUndFehlerAus() {
        val antworten = ArrayDeque<Pair<Int, String>>()
        // A raw server on a free loopback port answers from a queue, one entry per request, so
        // each meldung call pairs one status and body with one Api call.
        val roh = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        roh.createContext("/") { austausch ->
            val (code, text) = antworten.removeFirst()
            val bytes = text.toByteArray()
            // Length -1 tells HttpServer there is no body, since 0 would mean chunked encoding.
            austausch.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            austausch.responseBody.use { it.write(bytes) }
        }
        roh.start()
        try {
            val einstellungen = Einstellungen(app).apply { speichern("http://127.0.0.1:${roh.address.port}/", "t") }
            fun meldung(code: Int, text: String): String? {
                antworten.add(code to text)
                return runCatching { runBlocking { Api.konfiguration(einstellungen) } }.exceptionOrNull()?.message
            }
            // Together these show the rules: 401 always gives the fixed message, and other codes
            // use the body's "error" field. Without that field (another field, HTML or an empty
            // body) the message names the status.
            assertEquals("Zugangsschlüssel wird nicht akzeptiert", meldung(401, """{"error":"eigene Meldung"}"""))
            assertEquals("Repo gesperrt", meldung(403, """{"error":"Repo gesperrt"}"""))
            assertEquals("Server antwortet mit 500", meldung(500, """{"fehler":"x"}"""))
            assertEquals("Server antwortet mit 502", meldung(502, "<html>Bad Gateway</html>"))
            assertEquals("Server antwortet mit 503", meldung(503, ""))

            // An empty 200 body yields empty lists, a null and both switches false rather than an
            // error.
            antworten.add(200 to "")
            assertEquals(Konfiguration(emptyList(), emptyList(), null, emptyList(), false, false), runBlocking { Api.konfiguration(einstellungen) })
        } finally {
            roh.stop(0)
        }
    }
}
