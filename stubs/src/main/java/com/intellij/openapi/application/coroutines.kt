// Stand-in for the host IDE platform: the EDT coroutine dispatcher and read/write action helpers.
package com.intellij.openapi.application

import javax.swing.SwingUtilities
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

private object EdtDispatcher : CoroutineDispatcher() {
  override fun isDispatchNeeded(context: CoroutineContext): Boolean = !SwingUtilities.isEventDispatchThread()
  override fun dispatch(context: CoroutineContext, block: Runnable) = SwingUtilities.invokeLater(block)
  override fun toString() = "EDT"
}

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher get() = EdtDispatcher

/**
 * Takes no read lock, unlike the host.
 */
suspend fun <T> readAction(action: () -> T): T = action()

/**
 * Runs at once, while the host first waits for indexing to finish.
 */
suspend fun <T> smartReadAction(project: com.intellij.openapi.project.Project, action: () -> T): T = action()

suspend fun <T> writeAction(action: () -> T): T = kotlinx.coroutines.withContext(EdtDispatcher) { action() }

fun <T> runReadAction(action: () -> T): T = action()

fun <T> runWriteAction(action: () -> T): T = action()

object ReadAction {
  @JvmStatic
  fun <T, E : Throwable> compute(action: com.intellij.openapi.util.ThrowableComputable<T, E>): T = action.compute()

  @JvmStatic
  fun run(action: Runnable) = action.run()
}

object WriteAction {
  @JvmStatic
  fun <T, E : Throwable> compute(action: com.intellij.openapi.util.ThrowableComputable<T, E>): T = action.compute()

  @JvmStatic
  fun run(action: Runnable) = action.run()

  @JvmStatic
  fun runAndWait(action: Runnable) = ApplicationManager.getApplication().invokeAndWait(action)
}
