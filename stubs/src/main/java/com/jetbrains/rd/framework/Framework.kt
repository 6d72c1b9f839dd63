// Stand-in for the host reactive protocol framework: protocol, bindable base and task results.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.threading.SingleThreadScheduler

interface IProtocol {
  val name: String
  val scheduler: IScheduler
  val lifetime: Lifetime
}

open class Protocol(override val name: String, override val scheduler: IScheduler, override val lifetime: Lifetime) : IProtocol

interface IRdDynamic {
  val protocol: IProtocol?
}

/** Base of protocol models: knows the protocol it is bound to. */
open class RdBindableBase : IRdDynamic {
  override var protocol: IProtocol? = null

  /** Where the model sits: its protocol and class. */
  val location: String get() = (protocol?.name?.let { "$it/" } ?: "") + javaClass.simpleName
}

val IRdDynamic.protocolOrThrow: IProtocol
  get() = protocol ?: throw IllegalStateException("Not bound to a protocol: $this")

sealed class RdTaskResult<out T> {
  class Success<out T>(val value: T) : RdTaskResult<T>()
  class Cancelled<out T> : RdTaskResult<T>()
  class Fault<out T>(val error: Throwable) : RdTaskResult<T>()
}

fun createBackgroundScheduler(lifetime: Lifetime, name: String): IScheduler = SingleThreadScheduler(lifetime, name)
