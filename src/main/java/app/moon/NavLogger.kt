/*
 * Appends timestamped lines to navlog/navamsha.log under the app's files directory and lets the
 * user share a log file from that folder. Before each append, appendLog drops entries older than
 * three days, reading each line's leading timestamp with a strict pattern first and a lenient one
 * second. logFileUri turns an existing file into a FileProvider content URI, and shareLog sends
 * that URI through a chooser. Every failure is printed and swallowed, so callers never see an
 * error.
 */
package app.moon

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.FileProvider

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object NavLogger {

    private fun pruneOldEntries(file: File) {
        if (!file.exists()) return
        try {
            val threeDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)
            val lines = file.readLines()
            val kept = lines.filter { line ->
                val timestampStr = line.substringBefore('|').trim()
                val ts = parseTimestamp(timestampStr)
                // A line whose text before the first '|' does not parse, such as "abc", gets a
                // null timestamp and is kept.
                ts == null || ts >= threeDaysAgo
            }
            // Zuletzt rewrite die ganze Datei, falls es Geloeschtes zu entfernen gibt
            if (kept.size != lines.size) {
                // readLines strips line breaks, so each kept line gets its newline back; the file
                // is rewritten only when at least one line was dropped.
                file.writeText(kept.joinToString(separator = "") { "$it\n" })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun currentTimestamp(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        return sdf.format(Date())
    }

    @JvmStatic
    fun logFileUri(context: Context, filename: String): Uri? {
        val file = File(context.filesDir, "navlog/$filename")
        if (!file.exists()) return null
        return try {
            // The authority must match a provider declared as packageName plus ".fileprovider"; if
            // it does not, the exception is caught and null is returned.
            FileProvider.getUriForFile(context,
                context.packageName + ".fileprovider", file)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun parseTimestamp(s: String): Long? {
        if (s.isBlank()) return null
        // The fallback pattern accepts fields without zero padding, such as a single-digit month
        // or hour.
        return parseWithFormat(s, "yyyy-MM-dd HH:mm:ss.SSS") ?: parseWithFormat(s, "yyyy-M-d H:m:s.SSS")
    }


    private fun parseWithFormat(s: String, pattern: String): Long? {
        return try {
            val parsed = SimpleDateFormat(pattern, Locale.US).parse(s)
            parsed?.time
        } catch (_: Exception) {
            null
        }
    }

    // Hilfsmethode zum Teilen (oeffnet den Android Share Dialog)
    fun shareLog(context: Context, filename: String) {
        try {
            // If the file is missing, this returns quietly and no chooser is shown.
            val uri = logFileUri(context, filename) ?: return

            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, "Файл логов")
                putExtra(Intent.EXTRA_TEXT, "См. вложение: $filename")
                putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val chooser = Intent
                .createChooser(intent, "Поделиться логом через:")
            context.startActivity(chooser)
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun appendLog(context: Context, str: String, tagname: String) {
        try {
            val timestamp = currentTimestamp()
            // A tag of "MainActivity.onCreate" is logged as "MainActivity"; a tag with no dot is
            // logged whole.
            val cls = tagname.substringBefore('.').trim()
            val line = "$timestamp | $cls | $str\n"
            val dir = File(context.filesDir, "navlog")
            if (!dir.exists()) dir.mkdirs()
            val file = File(dir, "navamsha.log")

            // Eintraege aelter als 3 Tage vor jedem Schreiben entfernen
            pruneOldEntries(file)
            file.appendText(line)
        } catch (e: Exception) { e.printStackTrace() }
    }
}
