package reflection

import java.lang.reflect.Constructor

object ReflectionText {
    /** The constructor's declaring class and parameter types, as `a.B(int, String)`. */
    @JvmStatic
    fun describe(constructor: Constructor<*>): String =
        constructor.declaringClass.name + constructor.parameterTypes.joinToString(", ", "(", ")") { it.simpleName }
}
