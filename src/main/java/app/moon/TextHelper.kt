package app.moon

import android.content.Context
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import android.webkit.WebView
import android.widget.TextView

import com.prolificinteractive.materialcalendarview.AppLocale

import java.io.IOException
import java.text.BreakIterator
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object TextHelper {

    /**
     * Подбирает самый большой размер шрифта, при котором [totalLines] строк
     * помещаются в высоту [textView], и, если текст всё равно не влезает
     * в это число строк, обрезает его по границе слова с многоточием "…".
     * Вызывается через post {}, поэтому размеры view уже известны.
     */
    private fun ellipsizeToLines(textView: TextView, totalLines: Int, fullText: String) {
        // Returns before measurement: with zero width or height, or no allowed lines, the text is
        // left unchanged.
        val width = textView.width
        val height = textView.height
        if (width <= 0 || height <= 0 || totalLines <= 0) return

        val rounding = 1.0f
        val typeface = textView.typeface
        val letterSpacing = textView.letterSpacing
        val scaleX = textView.textScaleX
        val lineSpacingMult = textView.lineSpacingMultiplier
        val lineSpacingExtra = textView.lineSpacingExtra
        val includePad = textView.includeFontPadding

        // Бинарный поиск самого большого шрифта, при котором totalLines строк
        // влезают по высоте.
        var minSize = 2f
        var maxSize = 200f
        var bestSize = minSize
        // The search stops once the range is within 0.5 px, which takes about 9 halvings of the
        // 2..200 range.
        while (maxSize - minSize > 0.5f) {
            val mid = (minSize + maxSize) / 2
            val midPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                textSize = mid; this.typeface = typeface
                this.letterSpacing = letterSpacing; textScaleX = scaleX
            }
            val fm = midPaint.fontMetrics
            // One line's height is (descent - ascent) * multiplier + extra. For example, 20 px
            // metrics with 1.2 and 4 give 28 px, so 3 lines need 84 px.
            val fullHeight = ((fm.descent - fm.ascent) * lineSpacingMult + lineSpacingExtra) * totalLines

            // A size still counts as fitting if it overshoots the view height by up to 1 px. If no
            // size fits, bestSize stays at 2.
            if (fullHeight > height + rounding) maxSize = mid else { minSize = mid; bestSize = minSize }
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bestSize)

        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = bestSize; this.typeface = typeface
            this.letterSpacing = letterSpacing; textScaleX = scaleX
        }

        fun buildLayout(text: CharSequence) =
            StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(lineSpacingExtra, lineSpacingMult)
                .setIncludePad(includePad)
                .build()

        // Если полный текст влезает — обрезка не нужна.
        if (buildLayout(fullText).lineCount <= totalLines) {
            textView.text = fullText
            return
        }

        // Drops any trailing dots or "…" before adding a single "…", so "word..." becomes "word…"
        // instead of "word...…".
        fun String.stripTrailingEllipsis(): String = replace(Regex("[.…]+$"), "") + "…"

        // Текст до конца последней допустимой строки; дальше откатываемся
        // назад по границам слов, пока вариант с "…" не влезет.
        val firstLineCut = buildLayout(fullText).getLineEnd(totalLines - 1)
        val prefix = fullText.substring(0, firstLineCut)

        val iterator = BreakIterator.getWordInstance(Locale.getDefault())
        iterator.setText(prefix)
        var cut = iterator.preceding(prefix.length)
        // Without a word boundary, the cut starts at the end of the prefix.
        if (cut == BreakIterator.DONE || cut < 0) cut = prefix.length
        // The seen set stops the loop if the same offset comes back again.
        val seen = mutableSetOf<Int>()
        while (cut > 0 && seen.add(cut)) {
            val fit = fullText.substring(0, cut).trimEnd().stripTrailingEllipsis()
            if (buildLayout(fit).lineCount <= totalLines) { textView.text = fit; return }
            val prev = iterator.preceding(cut)
            // Stops when there is no earlier boundary. The fallback below then shows only "…".
            if (prev == BreakIterator.DONE || prev >= cut) break
            cut = prev
        }
        // Ни один вариант не влез — показываем только многоточие.
        textView.text = "…"
    }

    fun setEllipsizedText(textView: TextView, fullText: String, totalLines: Int) {
        // Runs after the view is laid out, so its width and height are known.
        textView.post { ellipsizeToLines(textView, totalLines, fullText) }
    }

    /**
     * Форматирует дату по шаблону "d MMMM" (день и полное название месяца)
     * с локалью из AppLocale.get().
     */
    fun formatDayMonth(calendar: Calendar): String =
        SimpleDateFormat("d MMMM", AppLocale.get()).format(calendar.time)

    /** Читает содержимое assets/{assetPath} одной строкой в UTF-8. */
    fun readAsset(context: Context, assetPath: String): String =
        context.assets.open(assetPath).bufferedReader().use { it.readText() }

    /**
     * Грузит HTML-файл из assets в переданный WebView с baseUrl на папку
     * этого файла, чтобы относительные пути внутри него разрешались
     * относительно неё, а не корня assets.
     *
     * [addZeroTopPadding] — добавить перед </head> стиль, убирающий верхний
     * отступ у body и первого абзаца.
     */
    fun loadAssetHtml(
        context: Context,
        webView: WebView,
        filePath: String,
        addZeroTopPadding: Boolean
    ) {
        // For example, "help/about.html" becomes "help/".
        val basePath = filePath.substringBeforeLast('/') + "/"
        try {
            var data = readAsset(context, filePath)
            if (addZeroTopPadding) {
                val extra = "<style>\n" +
                    "    body { margin-top: 0 !important; }\n" +
                    "    body > p:first-of-type { margin-top: 0 !important; }\n" +
                    "</style>\n</head>"

                // Every "</head>" is replaced, whatever its case. Without one, no style is added.
                data = data.replace(
                    "</head>",
                    extra,
                    ignoreCase = true,
                )
            }
            webView.loadDataWithBaseURL("file:///android_asset/$basePath", data, "text/html", "UTF-8", null)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Преобразует asset HTML-файл в обычный текст, убирая теги разметки
     * (<h1>, <p>, и т.д.).
     */
    fun assetHtmlToText(context: Context, filePath: String): String {
        // An IOException from reading the asset goes to the caller here.
        val html = readAsset(context, filePath)
        val spanned = android.text.Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_LEGACY)
        return spanned.toString()
    }
}
