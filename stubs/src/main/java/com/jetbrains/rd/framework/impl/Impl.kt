// Stand-in for the host reactive protocol framework: reactive entities of protocol models (in-process).
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rd.util.reactive.ViewableMap
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

open class RdSignal<T> : Signal<T>() {
  /** Where events coming in over the wire are delivered; in-process events are delivered where fired. */
  var scheduler: IScheduler? = null
}
/**
 * These are empty subclasses: values stay in this process, while the rd framework's entities sync
 * with the other side once bound to a protocol.
 */
open class RdProperty<T>(initial: T) : Property<T>(initial)
open class RdOptionalProperty<T : Any> : OptProperty<T>()
open class RdMap<K : Any, V : Any> : ViewableMap<K, V>()
open class RdList<T : Any> : ViewableList<T>()

/** A pending or finished call result. */
class RdTask<T> {
  val result = OptProperty<RdTaskResult<T>>()

  fun set(value: RdTaskResult<T>) = result.set(value)

  companion object {
    fun <T> fromResult(value: T): RdTask<T> = RdTask<T>().also { it.set(RdTaskResult.Success(value)) }
  }
}

interface IRdCall<TReq, TRes> {
  fun start(lifetime: Lifetime, request: TReq): RdTask<TRes>

  /** Starts the call and hands its result to [handler] on [scheduler]. */
  fun startAndAdviseOn(lifetime: Lifetime, scheduler: IScheduler, request: TReq, handler: (RdTaskResult<TRes>) -> Unit) =
    start(lifetime, request).result.advise(lifetime) { result -> scheduler.queue { handler(result) } }

  suspend fun startSuspending(request: TReq): TRes = startSuspending(Lifetime.Eternal, request)

  suspend fun startSuspending(lifetime: Lifetime, request: TReq): TRes = suspendCancellableCoroutine { cont ->
    start(lifetime, request).result.advise(lifetime) { result ->
      when (result) {
        is RdTaskResult.Success -> cont.resume(result.value)
        is RdTaskResult.Cancelled -> cont.cancel(CancellationException("Call cancelled"))
        is RdTaskResult.Fault -> cont.resumeWithException(result.error)
      }
    }
  }
}

interface IRdEndpoint<TReq, TRes> {
  fun set(cancellationScheduler: IScheduler? = null, handlerScheduler: IScheduler? = null, handler: (Lifetime, TReq) -> RdTask<TRes>)

  /** Answers each request synchronously with [handler]'s result (a fault when it throws). */
  fun set(handler: (TReq) -> TRes) = set(null, null) { _, request ->
    RdTask<TRes>().also { task -> task.set(try { RdTaskResult.Success(handler(request)) } catch (e: Throwable) { RdTaskResult.Fault(e) }) }
  }
}

/** A call answered by the handler set on this same entity; without a handler it fails. */
open class RdCall<TReq, TRes> : IRdCall<TReq, TRes>, IRdEndpoint<TReq, TRes> {
  @Volatile private var handler: ((Lifetime, TReq) -> RdTask<TRes>)? = null
  @Volatile private var handlerScheduler: IScheduler? = null

  override fun set(cancellationScheduler: IScheduler?, handlerScheduler: IScheduler?, handler: (Lifetime, TReq) -> RdTask<TRes>) {
    this.handlerScheduler = handlerScheduler
    this.handler = handler
  }

  /**
   * Runs the handler set on this same object, with no protocol between; in the rd framework a call
   * is answered by the endpoint on the other side.
   */
  override fun start(lifetime: Lifetime, request: TReq): RdTask<TRes> {
    val task = RdTask<TRes>()
    val callLifetime = LifetimeDefinition(lifetime)
    callLifetime.onTermination { if (task.result.valueOrNull == null) task.set(RdTaskResult.Cancelled()) }
    val handler = handler
    if (handler == null) {
      task.set(RdTaskResult.Fault(IllegalStateException("No endpoint handles this call")))
      return task
    }
    val run = {
      try {
        handler(callLifetime, request).result.advise(callLifetime) { result ->
          if (task.result.valueOrNull == null) task.set(result)
          callLifetime.terminate()
        }
      }
      catch (e: Throwable) {
        task.set(RdTaskResult.Fault(e))
      }
    }
    handlerScheduler?.queue(run) ?: run()
    return task
  }
}
