// Stand-in for the host reactive protocol framework: sources, signals, properties, schedulers.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.concurrent.CopyOnWriteArrayList

interface ISource<out T> {
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface ISignal<T> : ISource<T> {
  fun fire(value: T)

  /** Delivers the values to [handler] on [scheduler]. */
  fun adviseOn(lifetime: Lifetime, scheduler: IScheduler, handler: (T) -> Unit) =
    advise(lifetime) { value -> scheduler.queue { if (lifetime.isAlive) handler(value) } }
}

open class Signal<T> : ISignal<T> {
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

  override fun fire(value: T) {
    for (listener in listeners) listener(value)
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    val listener: (T) -> Unit = { if (lifetime.isAlive) handler(it) }
    if (lifetime.onTerminationIfAlive { listeners.remove(listener) }) listeners.add(listener)
  }
}

interface IPropertyView<out T> : ISource<T> {
  val value: T
  val change: ISource<T>

  /** Gives each value its own lifetime that ends when the value changes. */
  fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
    var current: LifetimeDefinition? = null
    advise(lifetime) { value ->
      current?.terminate()
      val next = LifetimeDefinition(lifetime)
      current = next
      handler(next, value)
    }
  }
}

interface IProperty<T> : IPropertyView<T> {
  override var value: T
  fun set(newValue: T)
}

open class Property<T>(initial: T) : IProperty<T> {
  @Volatile private var myValue: T = initial
  override val change = Signal<T>()

  override var value: T
    get() = myValue
    set(newValue) = set(newValue)

  override fun set(newValue: T) {
    if (myValue == newValue) return
    myValue = newValue
    change.fire(newValue)
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (lifetime.isNotAlive) return
    change.advise(lifetime, handler)
    handler(myValue)
  }
}

interface IOptPropertyView<out T : Any> : ISource<T> {
  val valueOrNull: T?
  val change: ISource<T>
}

interface IOptProperty<T : Any> : IOptPropertyView<T> {
  fun set(newValue: T)
}

open class OptProperty<T : Any>() : IOptProperty<T> {
  constructor(initial: T) : this() { myValue = initial }

  @Volatile private var myValue: T? = null
  override val change = Signal<T>()
  override val valueOrNull: T? get() = myValue

  override fun set(newValue: T) {
    if (myValue == newValue) return
    myValue = newValue
    change.fire(newValue)
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (lifetime.isNotAlive) return
    change.advise(lifetime, handler)
    myValue?.let(handler)
  }
}

enum class ExecutionOrder { Sequential, OutOfOrder, Unknown }

/**
 * Only isActive, queue and invokeOrQueue are declared here; the framework's scheduler interface
 * also has thread assertion and flushing members.
 */
interface IScheduler {
  /** Whether the current thread is this scheduler's own. */
  val isActive: Boolean
  fun queue(action: () -> Unit)

  fun invokeOrQueue(action: () -> Unit) {
    if (isActive) action() else queue(action)
  }
}
