// Stand-in for the host IDE platform: the dispatcher of a protocol scheduler.
package com.jetbrains.rd.platform.protocol

import com.jetbrains.rd.util.reactive.ExecutionOrder
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.threading.asRdScheduler
import java.util.concurrent.Executors

/** The protocol [scheduler] and a scheduler for work off it. */
class RdDispatcher(val scheduler: IScheduler) {
  val backgroundScheduler: IScheduler get() = background

  private companion object {
    val background: IScheduler = Executors.newCachedThreadPool { r -> Thread(r, "rd background").apply { isDaemon = true } }
      .asRdScheduler(ExecutionOrder.OutOfOrder)
  }
}

val IScheduler.asRdDispatcher: RdDispatcher
  get() = RdDispatcher(this)
