// Stand-in for the host IDE platform: a map from keys to collections of values.
package com.intellij.util.containers

open class MultiMap<K, V> {
  private val map = LinkedHashMap<K, MutableCollection<V>>()

  /** The values of [key]; empty when there are none. */
  fun get(key: K): Collection<V> = map[key] ?: emptyList()

  fun putValue(key: K, value: V) {
    map.getOrPut(key) { ArrayList() }.add(value)
  }

  /** Removes one [value] of [key], and the key with its last value. */
  fun remove(key: K, value: V): Boolean {
    val values = map[key] ?: return false
    val removed = values.remove(value)
    if (values.isEmpty()) map.remove(key)
    return removed
  }

  fun entrySet(): Set<Map.Entry<K, Collection<V>>> = map.entries
}
