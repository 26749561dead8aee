package app.pelrivel.android

/** Das, was der Server kennt: Repos, Profile und was die Analyse leisten darf. */
data class Konfiguration(
    val repos: List<String>,
    val profile: List<Profil>,
    val standardRepo: String?,
    val bereiche: List<Bereich>,
    val analyse: Boolean,
    val bildanalyse: Boolean,
)
