/*
 * Gives each Robolectric test a fresh StubServer over a temporary folder for created issues. It
 * also adds helpers that read views by id and run the main looper until an asynchronous server
 * reply shows. JUnit rules wrap the @Before methods, so the folder exists when starteServer runs.
 */
package app.pelrivel.android

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.pelrivel.stub.StubServer
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Startet für jeden Test den Stand-in-Server aus stubs/ mit seinen Daten in einem leeren Ordner. */
abstract class ServerTest {
    @get:Rule
    val ordner = TemporaryFolder()

    /** Die Daten des Servers; ein Test darf sie ändern, der Server liest sie bei jeder Anfrage. */
    val daten = JSONObject(File("stubs/daten.json").readText())
    lateinit var server: StubServer
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun starteServer() {
        server = StubServer(daten, ordner.root).start()
    }

    @After
    fun stoppeServer() = server.stop()

    /** Wie ein früheres Anmelden: Zugang gespeichert und geprüft. */
    fun zugangEinrichten() {
        Einstellungen(app).apply { speichern(server.adresse, server.token); merkeGeprueft() }
    }
}

/** Lässt den Hauptthread laufen, bis die Antwort des Servers angekommen ist. */
fun warteBis(bedingung: () -> Boolean) {
    // Up to 1000 rounds of 10 ms, about ten seconds, before failing. Each round first runs queued
    // main-thread work, so a condition already met costs no sleep.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (bedingung()) return
        Thread.sleep(10)
    }
    fail("Die erwartete Anzeige kam nicht")
}

fun Activity.text(id: Int) = requireViewById<TextView>(id).text.toString()

fun Activity.sichtbar(id: Int) = requireViewById<View>(id).visibility == View.VISIBLE

/**
 * Every child is cast to Chip, so a group holding any other view would throw.
 */
fun Activity.chips(id: Int) = requireViewById<ChipGroup>(id).let { g -> (0 until g.childCount).map { g.getChildAt(it) as Chip } }

/** Gibt Adresse und Token ein, tippt "Anmelden" und wartet auf die Antwort des Servers. */
fun EinstellungenActivity.anmelden(adresse: String, token: String) {
    requireViewById<TextView>(R.id.server).text = adresse
    requireViewById<TextView>(R.id.token).text = token
    requireViewById<View>(R.id.anmelden).performClick()
    warteBis { requireViewById<View>(R.id.anmelden).isEnabled }
}
