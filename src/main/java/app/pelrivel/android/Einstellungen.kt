package app.pelrivel.android

import android.content.Context

/** Speichert die Zugangsdaten und die letzte Auswahl lokal auf dem Handy. */
class Einstellungen(context: Context) {

    private val speicher = context.getSharedPreferences("pelrivel", Context.MODE_PRIVATE)

    fun serverAdresse(): String = speicher.getString(SERVER, STANDARD_SERVER) ?: ""

    fun token(): String = speicher.getString(TOKEN, "") ?: ""

    fun letztesProfil(): String? = speicher.getString(PROFIL, null)
    fun letztesRepo(): String? = speicher.getString(REPO, null)

    /** Gemerkte Bereiche, für alle Repos gemeinsam. */
    fun bereiche(): Set<String> = speicher.getStringSet(BEREICHE, emptySet()) ?: emptySet()

    /** Labels, die der Nutzer beim letzten Mal für dieses Repo gewählt hat. */
    fun letzteLabels(repo: String): Set<String>? = speicher.getStringSet("$LABELS$repo", null)

    fun kiOffen(): Boolean = speicher.getBoolean(KI_OFFEN, false)

    /**
     * The default server counts as set, so after a fresh install only a token is needed.
     */
    fun eingerichtet(): Boolean = token().isNotBlank() && serverAdresse().isNotBlank()

    /** „Zugang geprüft" gilt nur für den gespeicherten Zugang; bei einem neuen Token neu prüfen. */
    fun geprueft(): Boolean = speicher.getBoolean(GEPRUEFT, false)

    fun speichern(server: String, token: String) {
        speicher.edit()
            .putString(SERVER, server.trim().trimEnd('/'))
            .putString(TOKEN, token.trim())
            .putBoolean(GEPRUEFT, false)
            .apply()
    }

    fun merkeGeprueft() {
        speicher.edit().putBoolean(GEPRUEFT, true).apply()
    }

    fun merkeBereiche(bereiche: Set<String>) {
        speicher.edit().putStringSet(BEREICHE, bereiche).apply()
    }

    fun merkeAuswahl(profil: String?, repo: String?) {
        // A null value removes the key, so letztesProfil() and letztesRepo() return null again.
        speicher.edit().putString(PROFIL, profil).putString(REPO, repo).apply()
    }

    /**
     * One key per repo: LABELS prefix plus the repo string, so each repo keeps its own labels.
     */
    fun merkeLabels(repo: String, labels: Set<String>) {
        speicher.edit().putStringSet("$LABELS$repo", labels).apply()
    }

    /** Freigabe für die KI; standardmässig aus. */
    fun merkeKiOffen(offen: Boolean) {
        speicher.edit().putBoolean(KI_OFFEN, offen).apply()
    }

    private companion object {
        const val STANDARD_SERVER = "https://issues.beispiel.example"
        const val GEPRUEFT = "geprueft"
        const val SERVER = "server"
        const val TOKEN = "token"
        const val PROFIL = "profil"
        const val REPO = "repo"
        const val LABELS = "labels:"
        const val BEREICHE = "bereiche"
        const val KI_OFFEN = "ki-offen"
    }
}
