/*
 * A one-argument function on untyped values that a Kotlin lambda can implement.
 */
package functions

fun interface Mapper {
    fun invoke(o: Any?): Any?
}
