package app.pelrivel.android

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Gemeinsame Vorbereitung für randlos gezeichnete Fenster der App. Die
 * Sicherheitszone der Systemleisten wird als Innenabstand auf die
 * Wurzelansicht gelegt und die Leistensymbole hell/dunkel zur Designfarbe
 * gesetzt.
 */
abstract class RandActivity : AppCompatActivity() {

    override fun onCreate(zustand: Bundle?) {
        super.onCreate(zustand)
        // Randlos: Inhalt läuft unter die Systemleisten.
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    /**
     * Hängt die Sicherheitszone der Systemleisten als Innenabstand an [wurzel]
     * und stellt die Hell-/Dunkel-Symbole der Leisten auf die App-Designfarbe
     * um.
     */
    protected fun randAnwenden(wurzel: View) {
        // Captured once, before the listener exists, so every inset pass adds to the original
        // padding instead of to the padding a previous pass already set.
        val obenUrsprung = wurzel.paddingTop
        val untenUrsprung = wurzel.paddingBottom
        val linksUrsprung = wurzel.paddingLeft
        val rechtsUrsprung = wurzel.paddingRight
        // The keyboard counts in the zone too, so the bottom padding grows while it is open and
        // shrinks back when it closes.
        ViewCompat.setOnApplyWindowInsetsListener(wurzel) { ansicht, fenster ->
            val zone = fenster.getInsets(
                WindowInsetsCompat.Type.systemBars() or
                    WindowInsetsCompat.Type.displayCutout() or
                    WindowInsetsCompat.Type.ime()
            )
            // Left and right are physical sides here, not start and end.
            ansicht.setPadding(
                linksUrsprung + zone.left,
                obenUrsprung + zone.top,
                rechtsUrsprung + zone.right,
                untenUrsprung + zone.bottom
            )
            // Die Zone wird als Innenabstand übernommen, nicht weitergereicht.
            WindowInsetsCompat.CONSUMED
        }
        // Dunkle Leistensymbole, solange kein Nachtmodus aktiv ist.
        val nacht = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        val controller = WindowInsetsControllerCompat(window, wurzel)
        controller.isAppearanceLightStatusBars = !nacht
        controller.isAppearanceLightNavigationBars = !nacht
    }
}
