package lt.talnetor.spanner

/**
 * Makes a span object; build() makes a new one on each call.
 */
class SpanBuilder(private val factory: () -> Any) {
    fun build(): Any = factory()

    companion object {
        fun custom(factory: () -> Any) = SpanBuilder(factory)
    }
}
