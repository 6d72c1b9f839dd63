// Stand-in for the host reactive protocol framework: helper extensions over sources and properties.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.Maybe
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

fun ISignal<Unit>.fire() = fire(Unit)

/** Handles the first value only. */
fun <T> ISource<T>.adviseOnce(lifetime: Lifetime, handler: (T) -> Unit) {
  val once = LifetimeDefinition(lifetime)
  advise(once) { value ->
    once.terminate()
    handler(value)
  }
}

/** Handles each value together with the one before it. */
fun <T> ISource<T>.adviseWithPrev(lifetime: Lifetime, handler: (prev: Maybe<T>, cur: T) -> Unit) {
  var prev: Maybe<T> = Maybe.None
  advise(lifetime) { cur ->
    val before = prev
    prev = Maybe.Just(cur)
    handler(before, cur)
  }
}

fun IPropertyView<Boolean>.whenTrue(lifetime: Lifetime, action: (Lifetime) -> Unit) =
  view(lifetime) { lt, value -> if (value) action(lt) }

fun <T : Any> IPropertyView<T?>.viewNotNull(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) =
  view(lifetime) { lt, value -> if (value != null) handler(lt, value) }

/** Sets [value] for the span of [lifetime]; afterwards the property goes back to null. */
fun <T : Any> IProperty<T?>.setValue(lifetime: Lifetime, value: T) {
  lifetime.bracketIfAlive({ set(value) }, { if (this.value === value) set(null) })
}

fun <T : Any> IOptPropertyView<T>.valueOrDefault(default: T): T = valueOrNull ?: default

val <T : Any> IOptPropertyView<T>.valueOrThrow: T
  get() = valueOrNull ?: throw IllegalStateException("Property has no value")

/** Copies every value of this source into [target]. */
fun <T> ISource<T>.flowInto(lifetime: Lifetime, target: IProperty<in T>) = advise(lifetime) { target.set(it) }

/** Mirrors this list into [target], converting each element. */
fun <T, R> IViewableList<T>.flowInto(lifetime: Lifetime, target: MutableList<R>, converter: (T) -> R) =
  advise(lifetime) { e ->
    when (e) {
      is IViewableList.Event.Add -> target.add(e.index, converter(e.newValue))
      is IViewableList.Event.Update -> target[e.index] = converter(e.newValue)
      is IViewableList.Event.Remove -> target.removeAt(e.index)
    }
  }

/** Mirrors this map into [target], converting each value. */
fun <K, V, R> IViewableMap<K, V>.flowInto(lifetime: Lifetime, target: MutableMap<K, R>, converter: (V) -> R) =
  advise(lifetime) { e ->
    when (e) {
      is IViewableMap.Event.Add -> target[e.key] = converter(e.newValue)
      is IViewableMap.Event.Update -> target[e.key] = converter(e.newValue)
      is IViewableMap.Event.Remove -> target.remove(e.key)
    }
  }
