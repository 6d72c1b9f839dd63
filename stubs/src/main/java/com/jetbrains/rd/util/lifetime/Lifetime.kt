// Stand-in for the host reactive protocol framework: lifetimes.
package com.jetbrains.rd.util.lifetime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.io.Closeable

/** A span of time with termination actions; they run in reverse order when it ends. */
open class Lifetime internal constructor(private val eternal: Boolean) {
  companion object {
    val Eternal: Lifetime = Lifetime(true)
  }

  private val actions = ArrayList<() -> Unit>()
  @Volatile internal var alive = true

  val isAlive: Boolean get() = alive
  val isNotAlive: Boolean get() = !alive

  /** Adds [action] if still alive and tells whether it was added. */
  fun onTerminationIfAlive(action: () -> Unit): Boolean {
    if (eternal) return true
    synchronized(actions) {
      if (!alive) return false
      actions.add(action)
      return true
    }
  }

  /** Adds [action]; on an ended lifetime it runs at once. */
  fun onTermination(action: () -> Unit) {
    if (!onTerminationIfAlive(action)) action()
  }

  fun onTermination(closeable: Closeable) = onTermination { closeable.close() }

  /** Runs [opening] and registers [terminationAction] only while alive; null otherwise. */
  fun <T> bracketIfAlive(opening: () -> T, terminationAction: () -> Unit): T? {
    if (!alive) return null
    val result = opening()
    if (!onTerminationIfAlive(terminationAction)) terminationAction()
    return result
  }

  /** Runs [opening] and [terminationAction] when this lifetime ends (at once if it already has). */
  fun <T> bracket(opening: () -> T, terminationAction: () -> Unit): T = opening().also { onTermination(terminationAction) }

  fun createNested(): LifetimeDefinition = LifetimeDefinition(this)

  val coroutineScope: CoroutineScope by lazy {
    CoroutineScope(SupervisorJob() + Dispatchers.Default).also { scope -> onTermination { scope.cancel() } }
  }

  internal fun removeAction(action: () -> Unit) {
    synchronized(actions) { actions.remove(action) }
  }

  internal fun terminateInternal() {
    val toRun = synchronized(actions) {
      if (!alive) return
      alive = false
      actions.toList().also { actions.clear() }
    }
    for (action in toRun.asReversed()) {
      try {
        action()
      }
      catch (e: Throwable) {
        java.util.logging.Logger.getLogger("rd.lifetime").log(java.util.logging.Level.WARNING, "Termination action failed", e)
      }
    }
  }
}

/** A lifetime that can be terminated; it ends with its parent. */
class LifetimeDefinition(parent: Lifetime? = null) : Lifetime(false) {
  val lifetime: Lifetime get() = this

  init {
    if (parent != null) {
      val terminateMe: () -> Unit = { terminate() }
      if (parent.onTerminationIfAlive(terminateMe)) onTerminationIfAlive { parent.removeAction(terminateMe) }
      else alive = false
    }
  }

  fun terminate() = terminateInternal()
}

val Lifetime.isAlive: Boolean get() = this.isAlive
val Lifetime.isNotAlive: Boolean get() = this.isNotAlive

/** A lifetime that ends when either of the two ends. */
fun Lifetime.intersect(other: Lifetime): LifetimeDefinition {
  val result = LifetimeDefinition(this)
  val terminate: () -> Unit = { result.terminate() }
  if (other.onTerminationIfAlive(terminate)) result.onTerminationIfAlive { other.removeAction(terminate) }
  else result.terminate()
  return result
}

/** Hands out nested lifetimes one after another; taking the next ends the current. */
class SequentialLifetimes(private val parent: Lifetime) {
  private var current: LifetimeDefinition? = null

  fun next(): LifetimeDefinition {
    terminateCurrent()
    return LifetimeDefinition(parent).also { current = it }
  }

  fun terminateCurrent() {
    current?.terminate()
  }
}
