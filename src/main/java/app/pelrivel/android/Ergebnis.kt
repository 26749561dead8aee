/*
 * Immutable value with a number, an address, a count and two string lists.
 */
package app.pelrivel.android

data class Ergebnis(
    val nummer: Int,
    val adresse: String,
    val anhaenge: Int,
    val fehlendeLabels: List<String>,
    val fehlgeschlagen: List<String>,
)
