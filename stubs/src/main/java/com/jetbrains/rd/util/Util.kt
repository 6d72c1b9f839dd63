// Stand-in for the host reactive protocol framework: small utilities.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime
import java.io.Closeable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass

sealed class Maybe<out T> {
  object None : Maybe<Nothing>()
  class Just<out T>(val value: T) : Maybe<T>()

  val asNullable: T? get() = (this as? Just<T>)?.value
}

/** Adds [value] for the span of [lifetime]; it must not be there yet. */
fun <T> MutableCollection<T>.addUnique(lifetime: Lifetime, value: T) {
  require(!contains(value)) { "Duplicate value: $value" }
  lifetime.bracketIfAlive({ add(value) }, { remove(value) })
}

/** Puts [key] for the span of [lifetime]; it must not be there yet. */
fun <K, V> MutableMap<K, V>.addUnique(lifetime: Lifetime, key: K, value: V) {
  require(!containsKey(key)) { "Duplicate key: $key" }
  put(lifetime, key, value)
}

/** Puts [key] for the span of [lifetime]; it is removed when the lifetime ends. */
fun <K, V> MutableMap<K, V>.put(lifetime: Lifetime, key: K, value: V) {
  lifetime.bracketIfAlive({ put(key, value) }, { remove(key) })
}

/** Runs [block], logging and swallowing what it throws. */
fun <T> `catch`(block: () -> T): T? = try {
  block()
}
catch (e: Throwable) {
  java.util.logging.Logger.getLogger("rd").log(java.util.logging.Level.WARNING, "Caught", e)
  null
}

interface ILoggerFactory

/** Process-wide stacks of replaceable instances, one per type. */
class Statics<T : Any> private constructor() {
  private val stack = CopyOnWriteArrayList<T>()

  fun get(): T? = stack.lastOrNull()

  fun push(value: T): Closeable {
    stack.add(value)
    return Closeable { stack.remove(value) }
  }

  companion object {
    private val all = ConcurrentHashMap<KClass<*>, Statics<*>>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> of(kclass: KClass<T>): Statics<T> = all.getOrPut(kclass) { Statics<T>() } as Statics<T>
  }
}
