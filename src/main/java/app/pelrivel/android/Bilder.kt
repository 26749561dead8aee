/*
 * Loads a user-picked image from a content URI, shrinks it by a power of two until its longer edge
 * is at most MAX_KANTE, and re-encodes it as JPEG or PNG into a Bild. laden reads the stream
 * twice: first only the bounds, then the downsampled pixels; dateiname supplies the display name.
 */
package app.pelrivel.android

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Lädt ein vom Nutzer gewähltes Bild (z. B. einen Screenshot) und verkleinert
 * es dabei passend.
 */
object Bilder {
    private const val MAX_KANTE = 2400

    @Throws(IOException::class)
    fun laden(context: Context, uri: Uri): Bild? {
        val resolver = context.contentResolver
        val typ = resolver.getType(uri) ?: "image/png"

        // Erst nur die Maße lesen, dann passend verkleinert einlesen.
        val optionen = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, optionen) }
        val groesste = maxOf(optionen.outWidth, optionen.outHeight)
        // Smallest power of two that brings the longer edge to MAX_KANTE or below, e.g. 5000 px:
        // 5000, 2500, then 1250 at 4, so faktor is 4.
        val faktor = generateSequence(1) { it * 2 }.first { groesste / it <= MAX_KANTE }

        val einlesen = BitmapFactory.Options().apply { inSampleSize = faktor }
        val bild = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, einlesen) }
            ?: return null

        val ausgabe = ByteArrayOutputStream()
        // Any type not mentioning jpeg or jpg is written as PNG.
        val zuJpeg = typ.contains("jpeg") || typ.contains("jpg")
        bild.compress(
            if (zuJpeg) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG,
            90,
            ausgabe,
        )
        bild.recycle()

        val endung = if (zuJpeg) "jpg" else "png"
        val name = dateiname(context, uri, endung)
        return Bild(name, if (zuJpeg) "image/jpeg" else "image/png", ausgabe.toByteArray())
    }

    private fun dateiname(context: Context, uri: Uri, endung: String): String {
        val gelesen = runCatching {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val spalte = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (spalte >= 0 && cursor.moveToFirst()) cursor.getString(spalte) else null
            }
        }.getOrNull()
        // A blank or unreadable display name falls back to screenshot.jpg or screenshot.png.
        return gelesen?.takeIf { it.isNotBlank() } ?: "screenshot.$endung"
    }
}
