package lt.talnetor.spanner

/**
 * Makes a span object; a() makes a new one on each call.
 */
class SpanBuilder(private val factory: () -> Any) {
    fun a(): Any = factory()

    companion object {
        fun custom(factory: () -> Any) = SpanBuilder(factory)
    }
}
