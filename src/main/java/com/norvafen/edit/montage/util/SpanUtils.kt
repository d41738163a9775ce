/*
 * Appends pieces of text and styles only the newest one, whose start index is kept in start. For
 * example, append("¥") followed by append("99").setFontSize(20, true) sizes just "99".
 */
package com.norvafen.edit.montage.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan

/** Builds styled text: a style call applies to the piece appended last. */
class SpanUtils {
    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence): SpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    fun setFontSize(size: Int, isDp: Boolean): SpanUtils {
        // An empty last piece gets no span.
        if (builder.length > start) {
            builder.setSpan(AbsoluteSizeSpan(size, isDp), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }

    fun create(): SpannableStringBuilder = builder
}
