package unnamed

fun interface UnaryFunction<T, R> {
    fun apply(arg: T): R
}
