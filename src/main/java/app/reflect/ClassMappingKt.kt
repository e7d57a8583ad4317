package app.reflect

import app.reflect.internal.ClassReference
import kotlin.reflect.KClass

/**
 * Maps a KClass to its Java class, using the boxed wrapper where the class is primitive.
 */
@Suppress("UNCHECKED_CAST")
fun <T: Any> KClass<T>.getJavaClass(): Class<T> {
    // Throws ClassCastException if the receiver is not a ClassReference.
    var clz: Class<*> = (this as ClassReference).jClass

    if (clz.isPrimitive) {
        val name = clz.name

        // For example, a primitive "int" becomes java.lang.Integer.
        clz = when (name) {
            "double" -> java.lang.Double::class.java
            "int" -> java.lang.Integer::class.java
            "byte" -> java.lang.Byte::class.java
            "char" -> java.lang.Character::class.java
            "long" -> java.lang.Long::class.java
            "void" -> java.lang.Void::class.java
            "boolean" -> java.lang.Boolean::class.java
            "float" -> java.lang.Float::class.java
            "short" -> java.lang.Short::class.java
            else -> clz
        }
    }

    return clz as Class<T>
}
