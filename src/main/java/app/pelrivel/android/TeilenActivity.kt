/*
 * Turns content shared from other apps into an issue. onCreate sends the user to the settings
 * screen when setup is incomplete; otherwise it copies the shared subject and text into the form,
 * decodes shared images in the background and fetches the server configuration. When the
 * configuration arrives, the repository field and the profile, area and label chips are filled,
 * each restored from choices stored in Einstellungen and written back when the user changes them.
 * Picking a profile sets the repository and reloads labels with the profile's labels preselected.
 * Both analysis and sending wait for the image job before calling Api, so images still loading go
 * along.
 */
package app.pelrivel.android

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.pelrivel.android.databinding.ActivityTeilenBinding
import com.google.android.material.chip.Chip
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Erfasst geteilte Inhalte als Issue und legt es im gewählten Repository an.
 * Profil, Bereiche, Repository und Labels werden als Auswahl gemerkt und
 * beim nächsten Öffnen wieder vorgeschlagen.
 */
class TeilenActivity : RandActivity() {

    /**
     * Assigned first in onCreate; every other method reads views through it.
     */
    private lateinit var bindung: ActivityTeilenBinding
    private lateinit var einstellungen: Einstellungen

    /**
     * Filled once by the job in bilderLaden and passed as is to Api.analysieren and
     * Api.issueAnlegen, which both join that job first.
     */
    private val bilder = mutableListOf<Bild>()
    private var profile = listOf<Profil>()
    /**
     * The order of this list must match the chip order in bindung.bereiche, because
     * gewaehlteBereiche pairs them by index.
     */
    private var bereiche = listOf<Bereich>()
    /**
     * Maps the generated view id of each profile chip to its profile; rebuilt by zeigeProfile.
     */
    private val profilJeChip = mutableMapOf<Int, Profil>()
    /**
     * Null while no profile is chosen; profilPruefen resets it when the labels no longer match.
     */
    private var gewaehltesProfil: Profil? = null
    /**
     * Generation counter for label requests. Each ladeLabels call increments it and keeps its own
     * value, and a reply whose value no longer matches is dropped. Example: repo A is requested as
     * run 1 and the user then picks B as run 2; when A's reply arrives, 1 != 2, so it is ignored.
     */
    private var labelLauf = 0
    /**
     * Stays null when nothing with a stream was shared; a null job is not joined.
     */
    private var bilderLaden: Job? = null

    override fun onCreate(zustand: Bundle?) {
        super.onCreate(zustand)
        bindung = ActivityTeilenBinding.inflate(layoutInflater)
        setContentView(bindung.root)
        randAnwenden(bindung.wurzel)
        einstellungen = Einstellungen(this)

        // The return stops listeners and network loading from being set up on an activity that is
        // already finishing.
        if (!einstellungen.eingerichtet()) {
            Toast.makeText(this, R.string.hinweis_erst_einrichten, Toast.LENGTH_LONG).show()
            startActivity(Intent(this, EinstellungenActivity::class.java))
            finish()
            return
        }

        bindung.senden.setOnClickListener { senden() }
        bindung.abbrechen.setOnClickListener { finish() }
        bindung.analysieren.setOnClickListener { analysieren() }
        bindung.kiKopf.setOnClickListener { zeigeKi(!bindung.kiInhalt.isVisible) }
        // Restores the stored open state of the analysis panel; zeigeKi writes the same value
        // back.
        zeigeKi(einstellungen.kiOffen())

        uebernehmeGeteiltes()
        ladeKonfiguration()
    }

    /** Übernimmt geteilten Text in die Eingabefelder und lädt geteilte Bilder. */
    private fun uebernehmeGeteiltes() {
        val absicht = intent ?: return

        // A blank subject is ignored; a usable one is cut to 120 characters for the title.
        absicht.getStringExtra(Intent.EXTRA_SUBJECT)
            ?.takeIf { it.isNotBlank() }
            ?.let { bindung.titel.setText(it.take(120)) }
        absicht.getStringExtra(Intent.EXTRA_TEXT)?.takeIf { it.isNotBlank() }?.let {
            // Ohne Betreff wird der Text zum Titel, sonst zur Beschreibung.
            if (bindung.titel.text.isNullOrBlank()) bindung.titel.setText(it.take(120))
            else bindung.beschreibung.setText(it)
        }

        // Other actions yield no URIs, so text-only shares skip image loading entirely.
        val uris = when (absicht.action) {
            Intent.ACTION_SEND_MULTIPLE -> leseUris(absicht)
            Intent.ACTION_SEND -> listOfNotNull(leseUri(absicht, Intent.EXTRA_STREAM))
            else -> emptyList()
        }
        if (uris.isEmpty()) return

        bindung.ladehinweis.isVisible = true
        // Decoding runs on the IO dispatcher, and each URI is wrapped separately, so one
        // unreadable stream is dropped without losing the rest. Example: three URIs with one
        // failing leave two images.
        bilderLaden = lifecycleScope.launch {
            val geladen = withContext(Dispatchers.IO) {
                uris.mapNotNull { runCatching { Bilder.laden(this@TeilenActivity, it) }.getOrNull() }
            }
            // Runs back on the main thread after withContext, so the list and the preview views
            // are changed there.
            bilder.addAll(geladen)
            zeigeBilder()
            bindung.ladehinweis.isVisible = false
        }
    }

    /**
     * From API 33 the typed overload is used; older versions fall back to the untyped call, whose
     * deprecation warning is suppressed.
     */
    @Suppress("DEPRECATION")
    private fun leseUri(absicht: Intent, schluessel: String): Uri? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            absicht.getParcelableExtra(schluessel, Uri::class.java)
        } else {
            absicht.getParcelableExtra(schluessel)
        }

    @Suppress("DEPRECATION")
    private fun leseUris(absicht: Intent): List<Uri> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // A missing extra gives an empty list, not null.
            absicht.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java).orEmpty()
        } else {
            absicht.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM).orEmpty()
        }

    /**
     * Rebuilds the whole preview on each call. Every image gets the fixed preview height, and
     * adjustViewBounds derives the width from the aspect ratio. The end margin is a twelfth of the
     * height, for example 8 px for a 96 px preview.
     */
    private fun zeigeBilder() {
        bindung.vorschau.removeAllViews()
        val hoehe = resources.getDimensionPixelSize(R.dimen.vorschau_hoehe)
        for (bild in bilder) {
            val ansicht = ImageView(this)
            ansicht.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, hoehe,
            ).apply { marginEnd = hoehe / 12 }
            ansicht.adjustViewBounds = true
            ansicht.scaleType = ImageView.ScaleType.FIT_CENTER
            val bitmap = BitmapFactory.decodeByteArray(bild.daten, 0, bild.daten.size)
            ansicht.setImageBitmap(bitmap)
            bindung.vorschau.addView(ansicht)
        }
        // The whole image row is hidden when no image could be loaded.
        bindung.bilderZeile.isVisible = bilder.isNotEmpty()
    }

    private fun ladeKonfiguration() {
        lifecycleScope.launch {
            // The order on success matters. The profile list must be set before zeigeRepos, which
            // looks up the stored profile's repo. zeigeRepos must run before zeigeProfile, whose
            // fallback matches profiles against the repo field. Labels load last, for whichever
            // repo ended up in the field. On failure the message is shown and the chip groups stay
            // empty.
            runCatching { Api.konfiguration(einstellungen) }
                .onSuccess { konfig ->
                    profile = konfig.profile
                    bereiche = konfig.bereiche
                    zeigeRepos(konfig)
                    zeigeProfile()
                    zeigeBereiche()
                    bindung.kiBlock.isVisible = konfig.analyse
                    ladeLabels(aktuellesRepo(), vorgaben = null)
                }
                .onFailure {
                    bindung.status.isVisible = true
                    bindung.status.text = it.message ?: getString(R.string.fehler_unbekannt)
                }
        }
    }

    /**
     * Reads the text field, so a repository typed by hand counts as well.
     */
    private fun aktuellesRepo(): String =
        bindung.repo.text.toString().trim()

    /** Klappt den KI-Bereich auf oder zu und merkt sich das. */
    private fun zeigeKi(offen: Boolean) {
        // Animates the show/hide of the panel inside the root layout.
        TransitionManager.beginDelayedTransition(bindung.wurzel)
        bindung.kiInhalt.isVisible = offen
        bindung.kiKopf.setIconResource(if (offen) R.drawable.ic_auf else R.drawable.ic_zu)
        einstellungen.merkeKiOffen(offen)
    }

    /** Profile setzen bei Auswahl Repository und Labels. */
    private fun zeigeProfile() {
        bindung.profile.removeAllViews()
        profilJeChip.clear()
        val letztes = einstellungen.letztesProfil()
        // The stored profile id wins; otherwise the first profile whose repo equals the current
        // field is taken, or none.
        gewaehltesProfil = profile.firstOrNull { it.id == letztes }
            ?: profile.firstOrNull { it.repo == aktuellesRepo() }
        for (profil in profile) {
            val chip = Chip(this).apply {
                id = View.generateViewId()
                text = profil.name
                isCheckable = true
                // The checked state is set before the listener is attached, so the initial
                // selection does not call waehleProfil.
                isChecked = profil.id == gewaehltesProfil?.id
            }
            profilJeChip[chip.id] = profil
            bindung.profile.addView(chip)
        }
        // When all chips are unchecked, for example by clearCheck in profilPruefen, no mapped id
        // is found and the listener returns without changing anything.
        bindung.profile.setOnCheckedStateChangeListener { _, angehakt ->
            val profil = angehakt.firstNotNullOfOrNull { profilJeChip[it] }
                ?: return@setOnCheckedStateChangeListener
            waehleProfil(profil)
        }
    }

    private fun waehleProfil(profil: Profil) {
        gewaehltesProfil = profil
        // A profile without a repo keeps the current field. Passing false to setText keeps the
        // dropdown from opening.
        val repo = profil.repo?.takeIf { it.isNotBlank() } ?: aktuellesRepo()
        if (repo != aktuellesRepo()) bindung.repo.setText(repo, false)
        einstellungen.merkeAuswahl(profil.id, repo)
        // The profile's labels are given as presets, so they override the labels stored for that
        // repo.
        ladeLabels(repo, vorgaben = profil.labels.toSet())
    }

    private fun zeigeRepos(konfig: Konfiguration) {
        bindung.repo.setAdapter(
            ArrayAdapter(this, android.R.layout.simple_list_item_1, konfig.repos),
        )
        // A stored repo is used only while the server still lists it. Otherwise the fallbacks are
        // the stored profile's repo, then the server default, then the first listed repo. If all
        // are null, the field is left as is.
        val zuletzt = einstellungen.letztesRepo()
            ?.takeIf { it in konfig.repos }
        val aktuelles = zuletzt
            ?: profile.firstOrNull { it.id == einstellungen.letztesProfil() }?.repo
            ?: konfig.standardRepo
            ?: konfig.repos.firstOrNull()
        aktuelles?.let { bindung.repo.setText(it, false) }
        // Only a pick from the dropdown reloads labels; typing in the field does not.
        bindung.repo.setOnItemClickListener { _, _, _, _ ->
            val repo = aktuellesRepo()
            einstellungen.merkeAuswahl(gewaehltesProfil?.id, repo)
            ladeLabels(repo, vorgaben = null)
        }
    }

    private fun zeigeBereiche() {
        val gemerkte = einstellungen.bereiche()
        bindung.bereiche.removeAllViews()
        for (bereich in bereiche) {
            val chip = Chip(this).apply {
                text = bereich.name
                isCheckable = true
                // Areas are checked again by their stored ids; every change stores the full
                // checked set.
                isChecked = bereich.id in gemerkte
            }
            bindung.bereiche.addView(chip)
        }
        bindung.bereiche.setOnCheckedStateChangeListener { _, _ ->
            einstellungen.merkeBereiche(gewaehlteBereiche())
        }
    }

    private fun gewaehlteBereiche(): Set<String> =
        bereiche.filterIndexed { index, _ ->
            (bindung.bereiche.getChildAt(index) as? Chip)?.isChecked == true
        }.map { it.id }.toSet()

    /**
     * Lädt die Labels des Repositorys und markiert gemerkte oder vorgegebene
     * Labels.
     */
    private fun ladeLabels(repo: String, vorgaben: Set<String>?) {
        // With no repository nothing is requested, and the current chips stay.
        if (repo.isBlank()) return
        // The order of precedence is explicit presets, then labels stored for this repo, then the
        // chosen profile's labels. The profile's labels count only if the profile has no repo or
        // the same repo; otherwise nothing is preselected.
        val gewuenscht = vorgaben
            ?: einstellungen.letzteLabels(repo)
            ?: gewaehltesProfil
                ?.takeIf { it.repo.isNullOrBlank() || it.repo == repo }
                ?.labels?.toSet()
            ?: emptySet()
        val lauf = ++labelLauf
        bindung.labels.removeAllViews()
        // The listener is detached until zeigeLabels attaches it again, so nothing is stored while
        // the request runs.
        bindung.labels.setOnCheckedStateChangeListener(null)
        bindung.labelHinweis.isVisible = true
        bindung.labelHinweis.text = getString(R.string.labels_laden)

        lifecycleScope.launch {
            val ergebnis = runCatching { Api.labels(einstellungen, repo) }
            if (lauf != labelLauf) return@launch
            ergebnis
                .onSuccess { zeigeLabels(repo, it.map { label -> label.name }, gewuenscht, null) }
                .onFailure { fehler ->
                    zeigeLabels(
                        repo = repo,
                        namen = gewuenscht.sorted(),
                        vorauswahl = gewuenscht,
                        fehler = getString(R.string.labels_fehler, fehler.message ?: getString(R.string.fehler_unbekannt)),
                    )
                }
        }
    }

    private fun zeigeLabels(repo: String, namen: List<String>, vorauswahl: Set<String>, fehler: String?) {
        bindung.labels.removeAllViews()
        for (name in namen) {
            bindung.labels.addView(
                Chip(this).apply {
                    text = name
                    isCheckable = true
                    isChecked = name in vorauswahl
                },
            )
        }

        // Example: the preselection is {bug, ui} and the repo has [bug, docs]. Then "ui" is
        // missing, gets no chip and is named in the hint.
        val fehlend = vorauswahl - namen.toSet()
        // An error text takes precedence over the empty-list hint, and that over the hint about
        // unknown labels.
        val hinweis = fehler ?: when {
            namen.isEmpty() -> getString(R.string.labels_keine)
            fehlend.isNotEmpty() -> getString(R.string.labels_unbekannt, fehlend.sorted().joinToString(", "))
            else -> null
        }
        bindung.labelHinweis.text = hinweis.orEmpty()
        bindung.labelHinweis.isVisible = hinweis != null

        // Stores the effective selection at once, so labels that no longer exist drop out of
        // storage; in the example above it becomes {bug}.
        einstellungen.merkeLabels(repo, gewaehlteLabels())
        bindung.labels.setOnCheckedStateChangeListener { _, _ ->
            einstellungen.merkeLabels(aktuellesRepo(), gewaehlteLabels())
            profilPruefen()
        }
    }

    /** Ein Profil bleibt nur gewählt, solange genau seine Labels gewählt sind. */
    private fun profilPruefen() {
        val profil = gewaehltesProfil ?: return
        // Compares the labels as sets, so order and duplicates in the profile do not matter.
        if (profil.labels.toSet() == gewaehlteLabels()) return
        gewaehltesProfil = null
        // This clearCheck reaches the profile listener with an empty list, which does nothing.
        bindung.profile.clearCheck()
        einstellungen.merkeAuswahl(null, aktuellesRepo())
    }

    /**
     * Labels are read back from the chip texts, so they equal the names shown.
     */
    private fun gewaehlteLabels(): Set<String> =
        (0 until bindung.labels.childCount)
            .mapNotNull { bindung.labels.getChildAt(it) as? Chip }
            .filter { it.isChecked }
            .map { it.text.toString() }
            .toSet()

    private fun analysieren() {
        val bereichIds = gewaehlteBereiche()
        einstellungen.merkeBereiche(bereichIds)
        // The button stays disabled until the request finishes, whether it succeeds or fails.
        bindung.analysieren.isEnabled = false
        bindung.status.isVisible = true
        bindung.status.text = getString(R.string.status_analyse)

        lifecycleScope.launch {
            // Shared images still loading are awaited, so they go along.
            bilderLaden?.join()
            runCatching {
                Api.analysieren(
                    einstellungen,
                    bereichIds,
                    listOf(bindung.titel.text.toString(), bindung.beschreibung.text.toString())
                        .filter { it.isNotBlank() }
                        .joinToString(" — "),
                    bilder,
                )
            }.onSuccess { vorschlaege ->
                bindung.status.isVisible = false
                // The status is shown again when the server returns no suggestions.
                if (vorschlaege.isEmpty()) {
                    bindung.status.isVisible = true
                    bindung.status.text = getString(R.string.fehler_keine_vorschlaege)
                } else {
                    zeigeVorschlaege(vorschlaege)
                }
            }.onFailure {
                // On failure the status stays visible and shows the error message.
                bindung.status.text = it.message ?: getString(R.string.fehler_unbekannt)
            }
            bindung.analysieren.isEnabled = true
        }
    }

    private fun zeigeVorschlaege(vorschlaege: List<Vorschlag>) {
        val titel = vorschlaege.map { it.titel }.toTypedArray()
        // Picking a suggestion overwrites both title and description; cancelling leaves them
        // unchanged.
        AlertDialog.Builder(this)
            .setTitle(R.string.titel_vorschlaege)
            .setItems(titel) { _, index ->
                val wahl = vorschlaege[index]
                bindung.titel.setText(wahl.titel)
                bindung.beschreibung.setText(wahl.text)
            }
            .setNegativeButton(R.string.knopf_abbrechen, null)
            .show()
    }

    private fun senden() {
        val repo = bindung.repo.text.toString().trim()
        val titel = bindung.titel.text.toString().trim()

        // A missing repository is reported in the status line; a missing title is reported on the
        // title field. Only the title is trimmed, and the description is sent as typed.
        if (repo.isBlank()) {
            bindung.status.isVisible = true
            bindung.status.text = getString(R.string.fehler_kein_repo)
            return
        }
        if (titel.isBlank()) {
            bindung.titelFeld.error = getString(R.string.fehler_kein_titel)
            return
        }
        bindung.titelFeld.error = null
        // Disabled to block a second submission. It is re-enabled only on failure, because success
        // finishes the activity.
        bindung.senden.isEnabled = false
        bindung.status.isVisible = true
        bindung.status.text = getString(R.string.status_sende)

        lifecycleScope.launch {
            // Shared images still loading are awaited, so they are attached.
            bilderLaden?.join()
            runCatching {
                Api.issueAnlegen(
                    einstellungen,
                    repo,
                    titel,
                    bindung.beschreibung.text.toString(),
                    gewaehlteLabels().toList(),
                    bilder,
                )
            }.onSuccess { ergebnis ->
                einstellungen.merkeAuswahl(gewaehltesProfil?.id, repo)
                einstellungen.merkeBereiche(gewaehlteBereiche())
                einstellungen.merkeLabels(repo, gewaehlteLabels())

                // Example: missing labels [a, b] plus one failed attachment message give the
                // warning text for "a, b", then " · ", then that message.
                val details = buildList {
                    ergebnis.fehlendeLabels.takeIf { it.isNotEmpty() }
                        ?.let { add(getString(R.string.warnung_labels, it.joinToString(", "))) }
                    addAll(ergebnis.fehlgeschlagen)
                }.joinToString(" · ")

                Toast.makeText(
                    this@TeilenActivity,
                    getString(R.string.erfolg, ergebnis.nummer, ergebnis.anhaenge) +
                        details.takeIf { it.isNotBlank() }?.let { "\n$it" }.orEmpty(),
                    Toast.LENGTH_LONG,
                ).show()
                finish()
            }.onFailure {
                bindung.status.text = it.message ?: getString(R.string.fehler_unbekannt)
                bindung.senden.isEnabled = true
            }
        }
    }

}
