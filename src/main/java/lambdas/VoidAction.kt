/*
 * Same shape as Mapper: a lambda-friendly function from one untyped value to another.
 */
package lambdas

fun interface VoidAction {
    fun invoke(o: Any?): Any?
}
