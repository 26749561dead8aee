/*
 * Serves local files as content URIs whose path is the absolute file path, answering type, display
 * name and read-only open as a sharing app's provider would; all writes are refused. A test can
 * hold the class lock to make openFile block.
 */
package app.pelrivel.android

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File

/**
 * Spielt die teilende App: gibt Bilddateien als content://pelrivel.test.bilder/<Pfad> heraus, mit
 * Typ und Anzeigenamen, wie es ein FileProvider tut.
 */
class BilderAnbieter : ContentProvider() {
    override fun onCreate() = true

    /**
     * The type comes only from the extension and the match is case-sensitive, so a file ending in
     * ".JPG" gets null.
     */
    override fun getType(uri: Uri) = when (uri.path!!.substringAfterLast('.')) {
        "jpg", "jpeg" -> "image/jpeg"
        "png" -> "image/png"
        else -> null
    }

    /** Wartet, solange ein Test den Anbieter sperrt (synchronized(BilderAnbieter)). */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = synchronized(BilderAnbieter) {
        ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /**
     * Always returns one row with the file name, whatever columns are asked for.
     */
    override fun query(uri: Uri, spalten: Array<out String>?, auswahl: String?, werte: Array<out String>?, ordnung: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(File(uri.path!!).name)) }

    override fun insert(uri: Uri, werte: ContentValues?): Uri? = null
    override fun update(uri: Uri, werte: ContentValues?, auswahl: String?, argumente: Array<out String>?) = 0
    override fun delete(uri: Uri, auswahl: String?, argumente: Array<out String>?) = 0

    companion object {
        const val AUTORITAET = "pelrivel.test.bilder"

        /**
         * The absolute path becomes the URI path unchanged, so openFile and query read the file
         * straight from uri.path.
         */
        fun uri(datei: File): Uri = Uri.parse("content://$AUTORITAET${datei.absolutePath}")
    }
}
