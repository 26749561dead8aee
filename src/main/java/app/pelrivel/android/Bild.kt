package app.pelrivel.android

/** Ein gewähltes Bild, als Upload vorbereitet. */
data class Bild(val name: String, val typ: String, val daten: ByteArray)
