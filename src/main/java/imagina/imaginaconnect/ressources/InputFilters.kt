/*
 * Android InputFilters that screen text as it is typed or pasted. The base class keeps or drops
 * each inserted chunk whole, based on a regex. The two objects instead remove unwanted characters
 * one at a time.
 */
package imagina.imaginaconnect.ressources

import android.text.InputFilter
import android.text.Spanned

sealed class InputFilters(private val regex: Regex?) : InputFilter {

    constructor(regex: String) : this(Regex(regex))

    /**
     * Returns source unchanged when no regex is set or the regex matches the entire inserted
     * chunk. Otherwise the chunk is replaced with nothing. dest is never consulted.
     */
    override fun filter(
        source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int
    ): CharSequence = (source.takeUnless { regex?.matches(it) == false } ?: "")

    object StringWithOutNumbersFilter : InputFilters(null as Regex?) {
        // Drops every digit from the input
        override fun filter(
            source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int
        ): CharSequence = if (source.isNotEmpty()) {
            // reduce fails on an empty list, hence the isNotEmpty guard. For example, "a1b2"
            // becomes "ab".
            source.map { if (it.isDigit()) "" else it.toString() }.reduce { acc, s -> acc + s }
        } else source
    }

    object NumberAndWhiteSpaceFilter : InputFilters(null as Regex?) {
        // Keeps only digits, whitespace and '-'
        override fun filter(
            source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int
        ): CharSequence = if (source.isNotEmpty()) {
            // For example, "12-a 3" becomes "12- 3".
            source.map {
                if (!it.isDigit() && !it.isWhitespace() && it != '-') "" else it.toString()
            }.reduce { acc, s -> acc + s }
        } else source
    }

}
