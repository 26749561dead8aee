/*
 * Drives the app end to end under Robolectric against a server named by system properties. It
 * opens the settings screen as a launcher would, logs in, builds a share intent from the given
 * text and image files, opens the share screen and taps send. Each stage prints what the screen
 * shows and writes a PNG of the window under target/. The order matters: the login saves the token
 * the share screen relies on, and BilderAnbieter must be registered before its URIs go into the
 * intent.
 */
package app.pelrivel.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Startet die App in ihrem Wirt (Robolectric) gegen einen laufenden Server und spielt dabei nur
 * den Teil des Android-Systems: Starter, Teilen-Absicht, Tippen. Kein Teil des Testlaufs; README:
 * mvn test -Dtest=AppStarten -Dserver=... -Dtoken=... -Dtext=... [-Dbilder=a.png,b.jpg]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1100dp")
class AppStarten {

    /**
     * Lists a chip group's texts in order and marks checked chips, e.g. "[x] Anmeldung, Suche".
     */
    private fun Activity.auswahl(id: Int) = chips(id).joinToString(", ") { (if (it.isChecked) "[x] " else "") + it.text }

    private fun Activity.bildschirmfoto(name: String) {
        val ansicht = window.decorView
        // With native graphics mode the decor view is drawn into real pixels, at the window size
        // fixed by the @Config qualifiers.
        val bild = Bitmap.createBitmap(ansicht.width, ansicht.height, Bitmap.Config.ARGB_8888)
        ansicht.draw(Canvas(bild))
        val datei = File("target/$name.png")
        datei.outputStream().use { bild.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Bild des Bildschirms: ${datei.absolutePath}")
    }

    @Test
    fun starten() {
        val einstellungen = Robolectric.buildActivity(
            EinstellungenActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
        ).setup().get()
        einstellungen.anmelden(System.getProperty("server", "http://127.0.0.1:8080"), System.getProperty("token", ""))
        println("Einstellungen: ${einstellungen.text(R.id.status)} | ${einstellungen.text(R.id.analyseStatus)} | Bereiche: ${einstellungen.auswahl(R.id.bereiche)}")
        einstellungen.bildschirmfoto("einstellungen")

        Robolectric.setupContentProvider(BilderAnbieter::class.java, BilderAnbieter.AUTORITAET)
        // Comma-separated paths, with blanks dropped, become content URIs of BilderAnbieter; an
        // empty property gives no images and so a plain ACTION_SEND.
        val bilder = System.getProperty("bilder", "").split(',').filter { it.isNotBlank() }.map { BilderAnbieter.uri(File(it).absoluteFile) }
        val absicht = teilen(System.getProperty("text", ""), *bilder.toTypedArray())
        val teilen = Robolectric.buildActivity(TeilenActivity::class.java, absicht).setup().get()
        teilen.warteAufLabels()
        println("Teilen: Titel \"${teilen.text(R.id.titel)}\" | Repository ${teilen.text(R.id.repo)} | Profile: ${teilen.auswahl(R.id.profile)} | Labels: ${teilen.auswahl(R.id.labels)} ${teilen.text(R.id.labelHinweis)}")
        teilen.bildschirmfoto("teilen")

        teilen.requireViewById<View>(R.id.senden).performClick()
        // After the tap, it waits until the activity finishes (the result is then in a toast) or
        // send is enabled again (the message is then in the status line); the next line prints
        // whichever applies.
        warteBis { teilen.isFinishing || teilen.requireViewById<View>(R.id.senden).isEnabled }
        println("Anlegen: " + if (teilen.isFinishing) ShadowToast.getTextOfLatestToast() else teilen.text(R.id.status))
    }
}
