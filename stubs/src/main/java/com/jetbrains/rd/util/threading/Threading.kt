// Stand-in for the host reactive protocol framework: schedulers and spinning.
package com.jetbrains.rd.util.threading

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ExecutionOrder
import com.jetbrains.rd.util.reactive.IScheduler
import java.time.Duration
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Runs queued actions one by one on its own thread until [lifetime] ends. */
class SingleThreadScheduler(lifetime: Lifetime, name: String) : IScheduler {
  @Volatile private var thread: Thread? = null
  private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, name).apply { isDaemon = true; thread = this } }

  init {
    lifetime.onTermination { executor.shutdown() }
  }

  override val isActive: Boolean get() = Thread.currentThread() === thread
  override fun queue(action: () -> Unit) {
    if (!executor.isShutdown) executor.execute(action)
  }
}

private class ExecutorScheduler(private val executor: Executor) : IScheduler {
  private val active = ThreadLocal.withInitial { false }
  override val isActive: Boolean get() = active.get()

  override fun queue(action: () -> Unit) = executor.execute {
    active.set(true)
    try { action() } finally { active.set(false) }
  }
}

fun Executor.asRdScheduler(order: ExecutionOrder = ExecutionOrder.Unknown): IScheduler = ExecutorScheduler(this)

object SpinWait {
  /** Waits until [condition] holds, [timeout] passes or [lifetime] ends; tells whether it held. */
  fun spinUntil(lifetime: Lifetime, timeout: Duration, condition: () -> Boolean): Boolean {
    val deadline = System.nanoTime() + timeout.toNanos()
    while (!condition()) {
      if (lifetime.isNotAlive || System.nanoTime() >= deadline) return false
      Thread.sleep(1)
    }
    return true
  }
}
