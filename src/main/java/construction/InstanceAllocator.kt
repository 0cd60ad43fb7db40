/*
 * The shared allocator is built once, on first use of the companion, and each allocate call reuses
 * its reflected instance and method.
 */
package construction

import java.lang.reflect.Method

/** Makes instances without running a constructor, through sun.misc.Unsafe found by reflection. */
class InstanceAllocator private constructor(
    private val unsafe: Any,
    private val allocateInstance: Method,
) {
    fun allocate(cls: Class<*>): Any = allocateInstance.invoke(unsafe, cls)

    companion object {
        @JvmField
        val shared: InstanceAllocator = Class.forName("sun.misc.Unsafe").let {
            val field = it.getDeclaredField("theUnsafe")
            // The field is private and static, so it must be made accessible before get(null) can
            // read it.
            field.isAccessible = true
            InstanceAllocator(field.get(null), it.getMethod("allocateInstance", Class::class.java))
        }
    }
}
