package reflection

import java.lang.reflect.Constructor
import java.lang.reflect.Method

object ReflectionText {
    /** Class.isRecord, or null on a runtime without records. */
    @JvmField
    val recordHelper: Method? = Class::class.java.methods.firstOrNull { it.name == "isRecord" }

    /** The constructor's declaring class and parameter types, as `a.B(int, String)`. */
    @JvmStatic
    fun describe(constructor: Constructor<*>): String =
        constructor.declaringClass.name + constructor.parameterTypes.joinToString(", ", "(", ")") { it.simpleName }
}
