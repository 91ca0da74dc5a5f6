/*
 * Wraps a SpanBuilder and exposes its build result to internal callers.
 */
package lt.talnetor.spanner

class Span(private val builder: SpanBuilder) {
    internal fun buildSpan() = builder.build()
}
