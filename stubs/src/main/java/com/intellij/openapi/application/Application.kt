// Stand-in for the host IDE platform: the application, its EDT and modality.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.ThrowableComputable
import java.util.concurrent.Future
import javax.swing.SwingUtilities

interface Application : ComponentManager {
  fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)
  fun invokeLater(runnable: Runnable, state: ModalityState) = invokeLater(runnable)
  /**
   * The expiry condition is ignored and the runnable always runs, while the host drops it once the
   * condition holds.
   */
  fun invokeLater(runnable: Runnable, expired: com.intellij.openapi.util.Condition<*>) = invokeLater(runnable)
  fun invokeLater(runnable: Runnable, state: ModalityState, expired: com.intellij.openapi.util.Condition<*>) = invokeLater(runnable)
  fun invokeAndWait(runnable: Runnable) = if (isDispatchThread) runnable.run() else SwingUtilities.invokeAndWait(runnable)
  fun invokeAndWait(runnable: Runnable, state: ModalityState) = invokeAndWait(runnable)
  val isDispatchThread: Boolean get() = SwingUtilities.isEventDispatchThread()
  fun assertIsDispatchThread() = check(isDispatchThread) { "Access is allowed from the event dispatch thread only" }
  fun assertIsNonDispatchThread() = check(!isDispatchThread) { "Access from the event dispatch thread is not allowed" }
  /**
   * Checks nothing, whereas the host fails when called outside a read action.
   */
  fun assertReadAccessAllowed() {}
  fun executeOnPooledThread(runnable: Runnable): Future<*>
  /**
   * Runs at once under no lock, unlike the host's read and write actions.
   */
  fun <T> runReadAction(computable: Computable<T>): T = computable.compute()
  fun runReadAction(runnable: Runnable) = runnable.run()
  fun <T> runWriteAction(computable: Computable<T>): T = computable.compute()
  fun runWriteAction(runnable: Runnable) = runnable.run()
  fun <T, E : Throwable> runReadAction(computable: ThrowableComputable<T, E>): T = computable.compute()
  val isUnitTestMode: Boolean get() = false
  val isInternal: Boolean get() = System.getProperty("idea.is.internal").toBoolean()
  /**
   * Always true here, whatever mode the host would report.
   */
  val isHeadlessEnvironment: Boolean get() = true
  val isReadAccessAllowed: Boolean get() = true
  val isWriteAccessAllowed: Boolean get() = isDispatchThread
  val defaultModalityState: ModalityState get() = ModalityState.nonModal()
}

object ApplicationManager {
  @Volatile
  private var application: Application? = null

  @JvmStatic
  fun getApplication(): Application = application ?: synchronized(this) {
    application ?: com.intellij.openapi.application.impl.ApplicationImpl().also { application = it }
  }

  @JvmStatic
  fun setApplication(app: Application?) { application = app }
}

open class ModalityState private constructor(private val name: String) {
  fun asContextElement(): kotlin.coroutines.CoroutineContext = kotlin.coroutines.EmptyCoroutineContext
  override fun toString() = name

  /** The stand-in host opens no modal dialogs, so every state may run now. */
  fun accepts(requestedModality: ModalityState): Boolean = true

  companion object {
    private val NON_MODAL_STATE = ModalityState("NON_MODAL")
    private val ANY_STATE = ModalityState("ANY")

    @JvmField
    val NON_MODAL: ModalityState = NON_MODAL_STATE

    @JvmStatic fun nonModal(): ModalityState = NON_MODAL_STATE
    @JvmStatic fun any(): ModalityState = ANY_STATE
    @JvmStatic fun defaultModalityState(): ModalityState = NON_MODAL_STATE
    @JvmStatic fun current(): ModalityState = NON_MODAL_STATE
    @JvmStatic fun stateForComponent(component: java.awt.Component): ModalityState = NON_MODAL_STATE
  }
}

fun ModalityState.asContextElement(): kotlin.coroutines.CoroutineContext = kotlin.coroutines.EmptyCoroutineContext
