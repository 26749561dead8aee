/*
 * Immutable value pairing a title with a text; equality compares both fields.
 */
package app.pelrivel.android

data class Vorschlag(val titel: String, val text: String)
