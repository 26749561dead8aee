/*
 * Lets the user enter a server address and token, saves them through Einstellungen and checks them
 * by requesting the server's Konfiguration through Api. On start, if the access is set up and was
 * verified before, the check runs at once; otherwise the input form is shown. A successful check
 * marks the access as verified, hides the form, shows the analysis mode and lists the server's
 * areas as checkable chips whose selection is saved on every change. A failed check shows the
 * error message and brings the form back.
 */
package app.pelrivel.android

import android.os.Bundle
import androidx.core.view.isVisible
import com.google.android.material.chip.Chip
import androidx.lifecycle.lifecycleScope
import app.pelrivel.android.databinding.ActivityEinstellungenBinding
import kotlinx.coroutines.launch

/** Zugang zum App-Server: Adresse und Token eingeben und beim Server prüfen. */
class EinstellungenActivity : RandActivity() {
    private lateinit var bindung: ActivityEinstellungenBinding
    private lateinit var einstellungen: Einstellungen

    override fun onCreate(zustand: Bundle?) {
        super.onCreate(zustand)
        bindung = ActivityEinstellungenBinding.inflate(layoutInflater)
        setContentView(bindung.root)
        randAnwenden(bindung.wurzel)
        einstellungen = Einstellungen(this)

        bindung.server.setText(einstellungen.serverAdresse())
        bindung.token.setText(einstellungen.token())
        bindung.anmelden.setOnClickListener { anmelden() }
        bindung.zugangAendern.setOnClickListener { zeigeFormular() }

        // Ein schon geprüfter Zugang braucht kein erneutes Eingeben jedes Mal.
        if (einstellungen.eingerichtet() && einstellungen.geprueft()) {
            anmelden()
        } else {
            zeigeFormular()
        }
    }

    private fun zeigeFormular() {
        bindung.zugangsfelder.isVisible = true
        bindung.angemeldet.isVisible = false
    }

    /**
     * Reads the text fields rather than the stored values; on the automatic check from onCreate
     * these were just filled from Einstellungen, so the saved access is sent again.
     */
    private fun anmelden() {
        val server = bindung.server.text.toString()
        val token = bindung.token.text.toString()
        if (server.isBlank() || token.isBlank()) {
            bindung.status.text = getString(R.string.fehler_felder_leer)
            return
        }
        einstellungen.speichern(server, token)
        // The button stays disabled until the coroutine ends in either branch, so repeated taps
        // cannot start overlapping checks.
        bindung.anmelden.isEnabled = false
        bindung.status.text = getString(R.string.status_pruefe)

        lifecycleScope.launch {
            // Any exception thrown by the request ends up in onFailure instead of crashing the
            // activity.
            runCatching { Api.konfiguration(einstellungen) }
                .onSuccess { konfig ->
                    einstellungen.merkeGeprueft()
                    bindung.status.text = getString(
                        R.string.status_angemeldet,
                        konfig.repos.size,
                        konfig.profile.size,
                    )
                    bindung.zugangsfelder.isVisible = false
                    bindung.angemeldet.isVisible = true
                    zeigeBereiche(konfig)
                    bindung.analyseStatus.text = when {
                        konfig.bildanalyse -> getString(R.string.analyse_mit_bild)
                        konfig.analyse -> getString(R.string.analyse_ohne_bild)
                        else -> getString(R.string.analyse_aus)
                    }
                }
                .onFailure { fehler ->
                    bindung.status.text = fehler.message ?: getString(R.string.fehler_unbekannt)
                    zeigeFormular()
                }
            // Reached after both success and failure, so the button is always usable again.
            bindung.anmelden.isEnabled = true
        }
    }

    /** Bereiche als Chips zum An- und Abwählen. */
    private fun zeigeBereiche(konfig: Konfiguration) {
        val aktive = einstellungen.bereiche()
        bindung.bereiche.removeAllViews()
        konfig.bereiche.forEach { bereich ->
            val chip = Chip(this).apply {
                text = bereich.name
                isCheckable = true
                // A chip starts checked only when its area id is among the saved selection.
                isChecked = bereich.id in aktive
                setOnCheckedChangeListener { _, _ -> merkeBereiche(konfig) }
            }
            bindung.bereiche.addView(chip)
        }
    }

    /**
     * Chip index i is matched to konfig.bereiche[i], which holds because zeigeBereiche adds
     * exactly one chip per area in list order; the whole set is rewritten on each toggle.
     */
    private fun merkeBereiche(konfig: Konfiguration) {
        val ids = konfig.bereiche
            .filterIndexed { index, _ ->
                (bindung.bereiche.getChildAt(index) as? Chip)?.isChecked == true
            }
            .map { it.id }
            .toSet()
        einstellungen.merkeBereiche(ids)
    }
}
