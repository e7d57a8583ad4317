/*
 * Turns a Kotlin class reference into its Java Class, replacing a primitive type with its boxed
 * wrapper class.
 */
package app.reflect

import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
fun <T: Any> KClass<T>.getJavaClass(): Class<T> {
    // The cast throws ClassCastException if the receiver is not a ClassReference.
    var clz: Class<*> = (this as ClassReference).jClass

    if (clz.isPrimitive) {
        val name = clz.name

        // Matches on the primitive's Java name. For example, "int" gives java.lang.Integer.
        clz = when (name) {
            "double" -> Double::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "void" -> Void::class.javaObjectType
            "boolean" -> Boolean::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "short" -> Short::class.javaObjectType
            else -> clz
        }
    }

    return clz as Class<T>
}
