package app.pelrivel.android

/**
 * Ein Label mit Name, Farbe und [quelle], die festhält, woher es stammt.
 */
data class Label(val name: String, val farbe: String, val quelle: String)
