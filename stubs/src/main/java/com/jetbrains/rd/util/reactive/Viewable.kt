// Stand-in for the host reactive protocol framework: viewable lists and maps.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.Collections

enum class AddRemove { Add, Remove }

interface IViewableList<out T> : List<T>, ISource<IViewableList.Event<T>> {
  sealed class Event<out T>(val index: Int) {
    class Add<out T>(index: Int, val newValue: T) : Event<T>(index)
    class Update<out T>(index: Int, val oldValue: T, val newValue: T) : Event<T>(index)
    class Remove<out T>(index: Int, val oldValue: T) : Event<T>(index)
  }

  fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, Int, T) -> Unit) = advise(lifetime) { e ->
    when (e) {
      is Event.Add -> handler(AddRemove.Add, e.index, e.newValue)
      is Event.Update -> { handler(AddRemove.Remove, e.index, e.oldValue); handler(AddRemove.Add, e.index, e.newValue) }
      is Event.Remove -> handler(AddRemove.Remove, e.index, e.oldValue)
    }
  }

  /** Gives each element its own lifetime that ends when it leaves the list. */
  fun view(lifetime: Lifetime, handler: (Lifetime, Int, T) -> Unit) {
    val lifetimes = ArrayList<LifetimeDefinition>()
    adviseAddRemove(lifetime) { kind, index, value ->
      if (kind == AddRemove.Add) {
        val lt = LifetimeDefinition(lifetime)
        lifetimes.add(index, lt)
        handler(lt, index, value)
      }
      else lifetimes.removeAt(index).terminate()
    }
  }
}

interface IMutableViewableList<T> : MutableList<T>, IViewableList<T>

open class ViewableList<T> : AbstractMutableList<T>(), IMutableViewableList<T> {
  private val storage = ArrayList<T>()
  private val change = Signal<IViewableList.Event<T>>()

  override val size: Int get() = storage.size
  override fun get(index: Int): T = storage[index]

  override fun add(index: Int, element: T) {
    storage.add(index, element)
    change.fire(IViewableList.Event.Add(index, element))
  }

  override fun removeAt(index: Int): T {
    val old = storage.removeAt(index)
    change.fire(IViewableList.Event.Remove(index, old))
    return old
  }

  override fun set(index: Int, element: T): T {
    val old = storage.set(index, element)
    if (old != element) change.fire(IViewableList.Event.Update(index, old, element))
    return old
  }

  override fun advise(lifetime: Lifetime, handler: (IViewableList.Event<T>) -> Unit) {
    if (lifetime.isNotAlive) return
    change.advise(lifetime, handler)
    storage.toList().forEachIndexed { index, value -> if (lifetime.isAlive) handler(IViewableList.Event.Add(index, value)) }
  }
}

interface IViewableMap<K, out V> : Map<K, V>, ISource<IViewableMap.Event<K, V>> {
  sealed class Event<K, out V>(val key: K) {
    class Add<K, out V>(key: K, val newValue: V) : Event<K, V>(key)
    class Update<K, out V>(key: K, val oldValue: V, val newValue: V) : Event<K, V>(key)
    class Remove<K, out V>(key: K, val oldValue: V) : Event<K, V>(key)
  }

  fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, K, V) -> Unit) = advise(lifetime) { e ->
    when (e) {
      is Event.Add -> handler(AddRemove.Add, e.key, e.newValue)
      is Event.Update -> { handler(AddRemove.Remove, e.key, e.oldValue); handler(AddRemove.Add, e.key, e.newValue) }
      is Event.Remove -> handler(AddRemove.Remove, e.key, e.oldValue)
    }
  }

  /** Gives each entry its own lifetime that ends when the key is removed or its value replaced. */
  fun view(lifetime: Lifetime, handler: (Lifetime, Map.Entry<K, V>) -> Unit) {
    val lifetimes = HashMap<K, LifetimeDefinition>()
    adviseAddRemove(lifetime) { kind, key, value ->
      if (kind == AddRemove.Add) {
        val lt = LifetimeDefinition(lifetime)
        lifetimes[key] = lt
        handler(lt, java.util.AbstractMap.SimpleImmutableEntry(key, value))
      }
      else lifetimes.remove(key)?.terminate()
    }
  }

  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) =
    view(lifetime) { lt, entry: Map.Entry<K, V> -> handler(lt, entry.key, entry.value) }
}

interface IMutableViewableMap<K, V> : MutableMap<K, V>, IViewableMap<K, V>

open class ViewableMap<K, V> : IMutableViewableMap<K, V> {
  private val storage = LinkedHashMap<K, V>()
  private val change = Signal<IViewableMap.Event<K, V>>()

  override val size: Int get() = storage.size
  override fun isEmpty() = storage.isEmpty()
  override fun containsKey(key: K) = storage.containsKey(key)
  override fun containsValue(value: V) = storage.containsValue(value)
  override fun get(key: K): V? = storage[key]
  override val entries: MutableSet<MutableMap.MutableEntry<K, V>> get() = Collections.unmodifiableMap(storage).entries
  override val keys: MutableSet<K> get() = Collections.unmodifiableSet(storage.keys)
  override val values: MutableCollection<V> get() = Collections.unmodifiableCollection(storage.values)

  override fun put(key: K, value: V): V? {
    val had = storage.containsKey(key)
    val old = storage.put(key, value)
    @Suppress("UNCHECKED_CAST")
    if (!had) change.fire(IViewableMap.Event.Add(key, value))
    else if (old != value) change.fire(IViewableMap.Event.Update(key, old as V, value))
    return old
  }

  override fun remove(key: K): V? {
    if (!storage.containsKey(key)) return null
    @Suppress("UNCHECKED_CAST")
    val old = storage.remove(key) as V
    change.fire(IViewableMap.Event.Remove(key, old))
    return old
  }

  override fun putAll(from: Map<out K, V>) = from.forEach { (k, v) -> put(k, v) }
  override fun clear() = storage.keys.toList().forEach { remove(it) }

  override fun advise(lifetime: Lifetime, handler: (IViewableMap.Event<K, V>) -> Unit) {
    if (lifetime.isNotAlive) return
    change.advise(lifetime, handler)
    storage.toList().forEach { (k, v) -> if (lifetime.isAlive) handler(IViewableMap.Event.Add(k, v)) }
  }
}
