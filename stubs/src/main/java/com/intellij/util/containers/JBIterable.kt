// Stand-in for the host IDE platform: a fluent iterable.
package com.intellij.util.containers

/**
 * skip and filter copy the elements eagerly, unlike the platform's lazy views.
 */
open class JBIterable<E>(private val source: Iterable<E>) : Iterable<E> {
  override fun iterator(): Iterator<E> = source.iterator()
  fun skip(count: Int): JBIterable<E> = JBIterable(source.drop(count))
  fun filter(condition: (E) -> Boolean): JBIterable<E> = JBIterable(source.filter(condition))
  fun find(condition: (E) -> Boolean): E? = source.firstOrNull(condition)
  fun first(): E? = source.firstOrNull()

  companion object {
    @JvmStatic fun <E> from(iterable: Iterable<E>): JBIterable<E> = JBIterable(iterable)
  }
}
