package app.pelrivel.android

/** Ein Bereich (z. B. ein Teil der App), den die Analyse berücksichtigen soll. */
data class Bereich(val id: String, val name: String)
