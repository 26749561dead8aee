package app.pelrivel.android

/**
 * Ein Profil = Name, Ziel-Repository und dessen Label-Set.
 *
 * [repo] ist optional und darf `null` sein. [labels] sind die Namen der
 * Profil-Labels.
 */
data class Profil(
    val id: String,
    val name: String,
    val repo: String?,
    val labels: List<String>,
)
