package app.pelrivel.android

/** Fehler einer Serveranfrage mit Meldung und HTTP-Code. */
class ApiFehler(meldung: String, val code: Int = 0) : Exception(meldung)
