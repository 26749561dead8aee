/*
 * Exercises the share screen against StubServer: how shared text and images become title,
 * description and previews, and how images are scaled and named. It covers which repository,
 * profile, area and label choices are offered and remembered, the AI suggestion dialog, and
 * creating an issue, whose files it then reads from the server's folder. BilderAnbieter is
 * registered before each test so the content URIs in intents resolve. Most tests open the screen
 * through oeffnen, which stores a checked access first and then waits for loading to finish.
 */
package app.pelrivel.android

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.chip.Chip
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TeilenActivityTest : ServerTest() {

    @Before
    fun teilendeApp() {
        Robolectric.setupContentProvider(BilderAnbieter::class.java, BilderAnbieter.AUTORITAET)
    }

    /**
     * Writes a blank bitmap of the given size as JPEG when the name ends in .jpg, else as PNG, and
     * returns its content URI.
     */
    private fun bild(name: String, breite: Int, hoehe: Int): Uri {
        val datei = File(ordner.root, name)
        val format = if (name.endsWith(".jpg")) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG
        datei.outputStream().use { Bitmap.createBitmap(breite, hoehe, Bitmap.Config.ARGB_8888).compress(format, 90, it) }
        return BilderAnbieter.uri(datei)
    }

    /** Öffnet den Teilen-Bildschirm eingerichtet und wartet, bis Konfiguration und Labels da sind. */
    private fun oeffnen(absicht: Intent = teilen("Text")): TeilenActivity {
        // Without a stored, checked access the screen hands over to settings and finishes, as the
        // first test shows.
        zugangEinrichten()
        val seite = Robolectric.buildActivity(TeilenActivity::class.java, absicht).setup().get()
        seite.warteAufLabels()
        return seite
    }

    private fun TeilenActivity.chip(id: Int, name: String) = chips(id).first { it.text == name }
    private fun TeilenActivity.angehakt(id: Int) = chips(id).filter { it.isChecked }.map { it.text.toString() }

    @Test
    fun ohneZugangOeffnenDieEinstellungen() {
        val seite = Robolectric.buildActivity(TeilenActivity::class.java, teilen("Text")).setup().get()

        assertEquals(seite.getString(R.string.hinweis_erst_einrichten), ShadowToast.getTextOfLatestToast())
        assertEquals(EinstellungenActivity::class.java.name, shadowOf(seite).nextStartedActivity.component!!.className)
        assertTrue(seite.isFinishing)
    }

    @Test
    fun geteilteTexteUndBilderWerdenUebernommen() {
        // Three streams: a 5000×1000 PNG, a URI whose file does not exist, and a small JPEG; the
        // subject has 130 characters.
        val absicht = teilen("Beim Bezahlen bleibt die App stehen", bild("gross.png", 5000, 1000), Uri.parse("content://${BilderAnbieter.AUTORITAET}/fehlt.png"), bild("foto.jpg", 300, 200))
            .putExtra(Intent.EXTRA_SUBJECT, "x".repeat(130))
        val seite = oeffnen(absicht)

        // The subject becomes the title, cut to 120 characters, and the text goes to the
        // description.
        assertEquals("x".repeat(120), seite.text(R.id.titel))
        assertEquals("Beim Bezahlen bleibt die App stehen", seite.text(R.id.beschreibung))
        assertTrue(seite.sichtbar(R.id.bilderZeile))
        val vorschau = seite.requireViewById<LinearLayout>(R.id.vorschau)
        // The missing file gives no preview, so three streams leave two images.
        assertEquals(2, vorschau.childCount)
        assertTrue((vorschau.getChildAt(0) as ImageView).drawable != null)
    }

    @Test
    fun textOhneBetreffWirdTitel() {
        // Without a subject the text becomes the title, and with no stream the image row stays
        // hidden.
        val seite = oeffnen(teilen("Suche findet nichts"))
        assertEquals("Suche findet nichts", seite.text(R.id.titel))
        assertEquals("", seite.text(R.id.beschreibung))
        assertFalse(seite.sichtbar(R.id.bilderZeile))
    }

    @Test
    fun bilderWerdenVerkleinertUndBenannt() {
        val gross = Bilder.laden(app, bild("gross.png", 5000, 1000))!!
        val groesse = BitmapFactory.decodeByteArray(gross.daten, 0, gross.daten.size)
        // 5000×1000 comes back as 1250×250, a quarter per side, while a width of 2400 below is
        // kept as it is.
        assertEquals(listOf("gross.png", "image/png", 1250, 250), listOf(gross.name, gross.typ, groesse.width, groesse.height))

        val grenze = Bilder.laden(app, bild("grenze.jpg", 2400, 10))!!
        assertEquals(listOf("grenze.jpg", "image/jpeg", 2400), listOf(grenze.name, grenze.typ, BitmapFactory.decodeByteArray(grenze.daten, 0, grenze.daten.size).width))

        // Ohne Typ und Namen vom Anbieter: PNG unter dem Ersatznamen.
        val datei = File(ordner.root, "ohne_endung").apply { writeBytes(File(ordner.root, "grenze.jpg").readBytes()) }
        // Uri.fromFile bypasses BilderAnbieter; the bytes are JPEG, yet the result is typed
        // image/png.
        val ohne = Bilder.laden(app, Uri.fromFile(datei))!!
        assertEquals(listOf("screenshot.png", "image/png"), listOf(ohne.name, ohne.typ))
    }

    @Test
    fun auswahlDesServersWirdAngeboten() {
        // Stored before opening, so the area chips start with Suche checked.
        Einstellungen(app).merkeBereiche(setOf("suche"))
        val seite = oeffnen()

        assertEquals("team/server", seite.text(R.id.repo))
        assertEquals(3, seite.requireViewById<MaterialAutoCompleteTextView>(R.id.repo).adapter.count)
        assertEquals(listOf("App-Fehler", "Langsam", "Wunsch"), seite.chips(R.id.profile).map { it.text.toString() })
        assertEquals(listOf("Langsam"), seite.angehakt(R.id.profile))
        assertEquals(listOf("Suche"), seite.angehakt(R.id.bereiche))
        assertTrue(seite.sichtbar(R.id.kiBlock))
        assertEquals(listOf("bug", "performance"), seite.chips(R.id.labels).map { it.text.toString() })
        assertEquals(listOf("performance"), seite.angehakt(R.id.labels))
        assertFalse(seite.sichtbar(R.id.labelHinweis))
    }

    @Test
    fun labelHinweiseUndZuletztGewaehltes() {
        daten.put("analyse", false)
        // Remembers team/app with labels bug and alt; alt is not a label there, so only bug is
        // checked and alt is named in the hint.
        Einstellungen(app).apply { merkeAuswahl(null, "team/app"); merkeLabels("team/app", setOf("bug", "alt")) }
        val gemerkt = oeffnen()
        assertEquals("team/app", gemerkt.text(R.id.repo))
        assertEquals(listOf("bug"), gemerkt.angehakt(R.id.labels))
        assertEquals("Im Repository unbekannt: alt", gemerkt.text(R.id.labelHinweis))
        // With analysis off the whole AI block is hidden.
        assertFalse(gemerkt.sichtbar(R.id.kiBlock))

        Einstellungen(app).merkeAuswahl(null, "team/doku")
        // A repository without labels shows labels_keine as the hint.
        assertEquals(gemerkt.getString(R.string.labels_keine), oeffnen().text(R.id.labelHinweis))

        // Adds a profile whose repository the server does not know and remembers it with another
        // unknown repository. The profile's repository wins, its label request fails with the 404
        // text, and the profile's labels stay checked.
        daten.getJSONArray("profiles").put(JSONObject().put("id", "alt").put("name", "Alt").put("repo", "team/alt").put("labels", JSONArray().put("bug")))
        Einstellungen(app).merkeAuswahl("alt", "team/weg")
        val fehler = oeffnen()
        assertEquals("team/alt", fehler.text(R.id.repo))
        assertEquals("Labels konnten nicht geladen werden: Repository team/alt gibt es nicht", fehler.text(R.id.labelHinweis))
        assertEquals(listOf("bug"), fehler.angehakt(R.id.labels))
    }

    @Test
    fun profilRepoUndLabelsWaehlen() {
        val seite = oeffnen()
        // Choosing a profile sets its repository and labels, reloads the labels and stores the
        // profile as the last one.
        seite.chip(R.id.profile, "App-Fehler").performClick()
        seite.warteAufLabels()
        assertEquals("team/app", seite.text(R.id.repo))
        assertEquals(listOf("bug", "android"), seite.angehakt(R.id.labels))
        assertEquals("app-fehler", Einstellungen(app).letztesProfil())

        // A label changed by hand is stored per repository and unselects the profile, so
        // letztesProfil becomes null.
        seite.chip(R.id.labels, "ui").performClick()
        assertEquals(setOf("bug", "ui", "android"), Einstellungen(app).letzteLabels("team/app"))
        assertEquals(emptyList<String>(), seite.angehakt(R.id.profile))
        assertNull(Einstellungen(app).letztesProfil())

        val repo = seite.requireViewById<MaterialAutoCompleteTextView>(R.id.repo)
        repo.setText("team/doku", false)
        // Calling the listener directly imitates picking the third dropdown entry without opening
        // the list.
        repo.onItemClickListener.onItemClick(null, repo, 2, 2)
        seite.warteAufLabels()
        // team/doku has no labels, so the chip group empties.
        assertEquals(emptyList<Chip>(), seite.chips(R.id.labels))
        assertEquals("team/doku", Einstellungen(app).letztesRepo())
    }

    @Test
    fun kiHilfeSchlaegtVor() {
        val seite = oeffnen(teilen("Login hängt", bild("eins.png", 10, 10), bild("zwei.png", 10, 10), bild("drei.png", 10, 10)))
        assertFalse(seite.sichtbar(R.id.kiInhalt))
        seite.requireViewById<View>(R.id.kiKopf).performClick()
        assertTrue(seite.sichtbar(R.id.kiInhalt) && Einstellungen(app).kiOffen())

        seite.requireViewById<TextView>(R.id.beschreibung).text = "nach dem Tippen"
        seite.chip(R.id.bereiche, "Anmeldung").performClick()
        seite.requireViewById<View>(R.id.analysieren).performClick()
        warteBis { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The server sends two suggestions, one with the area prefix and one starting with
        // "Fehler:".
        assertEquals(2, dialog.listView.adapter.count)
        assertEquals("[Anmeldung] Login hängt", dialog.listView.adapter.getItem(0))
        shadowOf(dialog.listView).performItemClick(0)
        assertEquals("[Anmeldung] Login hängt", seite.text(R.id.titel))
        // Trace: the hint is "Login hängt — nach dem Tippen". The server takes the part before " —
        // " as the core and prefixes "[Anmeldung] ", and the text lists hint, areas and images
        // line by line. Only two of the three images are named, and the server lists every file it
        // gets, so only two reached the request.
        assertEquals("Login hängt — nach dem Tippen\nBereiche: Anmeldung\nBilder: eins.png, zwei.png", seite.text(R.id.beschreibung))

        seite.requireViewById<View>(R.id.kiKopf).performClick()
        // The second tap closes the section and clears the stored flag.
        assertFalse(seite.sichtbar(R.id.kiInhalt) || Einstellungen(app).kiOffen())
    }

    @Test
    fun kiHilfeMeldetLeereVorschlaegeUndFehler() {
        // No text and no images leave no hint and no photos, so the server sends an empty list.
        val seite = oeffnen(teilen(null))
        seite.requireViewById<View>(R.id.analysieren).performClick()
        warteBis { seite.requireViewById<View>(R.id.analysieren).isEnabled }
        assertEquals(seite.getString(R.string.fehler_keine_vorschlaege), seite.text(R.id.status))

        // With analysis off the server answers 403, and its error text shows in the status line as
        // sent.
        daten.put("analyse", false)
        seite.requireViewById<View>(R.id.analysieren).performClick()
        warteBis { seite.requireViewById<View>(R.id.analysieren).isEnabled }
        assertEquals("Die Analyse ist auf diesem Server ausgeschaltet", seite.text(R.id.status))
    }

    @Test
    fun issueWirdAngelegt() {
        val seite = oeffnen(teilen("Liste lädt langsam", bild("bildschirm.jpg", 40, 30)))
        seite.requireViewById<TextView>(R.id.beschreibung).text = "Seit heute"
        // Empties team/server's labels after the screen has loaded, so the preselected performance
        // label is reported missing and the issue is stored without it.
        daten.getJSONObject("repos").put("team/server", JSONArray())
        seite.requireViewById<View>(R.id.senden).performClick()
        warteBis { seite.isFinishing }

        assertEquals("Issue #1 angelegt, 1 Anhänge\nLabels fehlen im Repository: performance", ShadowToast.getTextOfLatestToast())
        // Number 1 because the temporary folder starts empty; the server writes issue.json and the
        // attachments under repo/number.
        val issue = JSONObject(File(ordner.root, "team/server/1/issue.json").readText())
        assertEquals(listOf("Liste lädt langsam", "Seit heute"), listOf(issue.getString("title"), issue.getString("body")))
        assertTrue(File(ordner.root, "team/server/1/bildschirm.jpg").length() > 0)
        assertEquals(listOf("tempo", "team/server"), listOf(Einstellungen(app).letztesProfil(), Einstellungen(app).letztesRepo()))
    }

    @Test
    fun analyseUndAnlegenWartenAufGeteilteBilder() {
        zugangEinrichten()
        // Solange der Test den Anbieter sperrt, lädt die Seite ihr Bild noch, wenn getippt wird.
        fun tippen(knopf: Int) = synchronized(BilderAnbieter) {
            Robolectric.buildActivity(TeilenActivity::class.java, teilen("Absturz", bild("foto.png", 40, 30))).setup().get().also {
                it.requireViewById<MaterialAutoCompleteTextView>(R.id.repo).setText("team/app", false)
                it.requireViewById<View>(knopf).performClick()
            }
        }
        val analyse = tippen(R.id.analysieren)
        warteBis { ShadowDialog.getLatestDialog() != null }
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(0)
        // "Bilder: foto.png" proves the image reached the analysis request although the tap came
        // first.
        assertEquals("Absturz\nBilder: foto.png", analyse.text(R.id.beschreibung))

        val seite = tippen(R.id.senden)
        warteBis { seite.isFinishing }
        assertTrue(File(ordner.root, "team/app/1/foto.png").length() > 0)
    }

    @Test
    fun anlegenPrueftRepoVorTitelUndMeldetFehler() {
        val seite = oeffnen(teilen(null))
        val senden = seite.requireViewById<View>(R.id.senden)
        // A blank repository is refused and the title field shows no error, so the repository is
        // checked before the title.
        seite.requireViewById<MaterialAutoCompleteTextView>(R.id.repo).setText("  ", false)
        senden.performClick()
        assertEquals(seite.getString(R.string.fehler_kein_repo), seite.text(R.id.status))
        assertNull(seite.requireViewById<TextInputLayout>(R.id.titelFeld).error)

        seite.requireViewById<MaterialAutoCompleteTextView>(R.id.repo).setText("team/weg", false)
        senden.performClick()
        // An unknown repository passes the local check, but the empty title stops sending.
        assertEquals(seite.getString(R.string.fehler_kein_titel), seite.requireViewById<TextInputLayout>(R.id.titelFeld).error)

        seite.requireViewById<TextView>(R.id.titel).text = "Titel"
        senden.performClick()
        warteBis { senden.isEnabled }
        // Only with a title is the request sent; the server's 404 text shows in the status and the
        // screen stays open.
        assertEquals("Repository team/weg gibt es nicht", seite.text(R.id.status))
        assertFalse(seite.isFinishing)

        seite.requireViewById<View>(R.id.abbrechen).performClick()
        assertTrue(seite.isFinishing)
    }
}

/** Die Absicht, mit der eine andere App Text und Bilder teilt (mehrere Bilder als SEND_MULTIPLE). */
fun teilen(text: String?, vararg bilder: Uri) = Intent(if (bilder.size > 1) Intent.ACTION_SEND_MULTIPLE else Intent.ACTION_SEND).apply {
    // A null text adds no EXTRA_TEXT; one image goes as a single EXTRA_STREAM, several as a list.
    text?.let { putExtra(Intent.EXTRA_TEXT, it) }
    if (bilder.size == 1) putExtra(Intent.EXTRA_STREAM, bilder[0])
    if (bilder.size > 1) putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(bilder.toList()))
}

/** Wartet, bis Konfiguration, Labels des Repositorys und geteilte Bilder angekommen sind. */
fun TeilenActivity.warteAufLabels() = warteBis {
    // The repository field is filled once the configuration has arrived, the hint no longer says
    // labels_laden, and the loading notice is hidden once the images have been read.
    text(R.id.repo).isNotEmpty() && text(R.id.labelHinweis) != getString(R.string.labels_laden) && !sichtbar(R.id.ladehinweis)
}
