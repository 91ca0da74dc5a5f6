package lt.talnetor.spanner

import android.text.SpannableStringBuilder
import android.text.Spanned

/**
 * The text given, with spans laid on parts of it: append(part, builder) lays a new span of the
 * builder on the first occurrence of that part, and leaves the text as it is when the part is not
 * in it.
 */
class SpannableBuilder(text: CharSequence) : SpannableStringBuilder(text) {
    fun append(part: String, builder: SpanBuilder): SpannableBuilder {
        val start = toString().indexOf(part)
        if (start >= 0) {
            setSpan(Span(builder).buildSpan(), start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }
}
