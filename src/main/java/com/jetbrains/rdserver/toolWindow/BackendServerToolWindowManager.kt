/*
 * Keys each client's tool windows by the client id and the window id, and tracks one active window
 * id per client. Apart from registration, which takes the session, the methods find the window
 * through ClientId.current, so they must run under that client's id. Showing and hiding set the
 * model's state to Shown or Hidden, and activating an id not registered for the current client
 * falls back to the inherited tool window handling.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap

/** The tool windows of the clients: each client has its own, by id, shown by the client from its model. */
class BackendServerToolWindowManager(project: Project) : ToolWindowManagerImpl(project) {
  private class Registered(val toolWindow: BackendToolWindow, val model: BeToolWindow)

  private val toolWindows = ConcurrentHashMap<Pair<ClientId, String>, Registered>()
  private val activeIds = ConcurrentHashMap<ClientId, String>()

  /**
   * Looks up under the current client id, so a call outside that client's context finds nothing.
   */
  private fun current(id: String): Registered? = toolWindows[ClientId.current to id]

  /** Creates the client's tool window [id] and runs its factory. */
  fun registerToolWindow(session: ClientProjectSession, id: String, model: BeToolWindow, factory: ToolWindowFactory?, lifetime: Lifetime): BackendToolWindow {
    val toolWindow = BackendToolWindow(id, session, model, factory, lifetime)
    // A repeated id for the same client replaces the earlier entry.
    toolWindows[session.clientId to id] = Registered(toolWindow, model)
    // Runs under the session's client id because unregisterToolWindow reads ClientId.current to
    // find the entry.
    lifetime.onTermination { ClientId.withClientId(session.clientId) { unregisterToolWindow(id) } }
    toolWindow.init()
    return toolWindow
  }

  fun isActiveToolWindow(id: String): Boolean = activeIds[ClientId.current] == id

  fun showToolWindow(id: String) {
    current(id)?.model?.state?.set(BeToolWindowState.Shown)
  }

  fun hideToolWindow(id: String, hideSide: Boolean) {
    current(id)?.model?.state?.set(BeToolWindowState.Hidden)
    // Clears the active mark only when this id is the active one, leaving another active window of
    // the client untouched.
    activeIds.remove(ClientId.current, id)
  }

  override fun activateToolWindow(id: String, runnable: Runnable?, autoFocusContents: Boolean) {
    // Ids not registered for the current client go to the inherited activation.
    val registered = current(id) ?: return super.activateToolWindow(id, runnable, autoFocusContents)
    registered.toolWindow.createContentIfNeeded()
    showToolWindow(id)
    // Marked active after it is shown; the runnable runs last.
    activeIds[ClientId.current] = id
    runnable?.run()
  }

  fun unregisterToolWindow(id: String) {
    // Returns quietly when the id is not registered for the current client, so a second call does
    // nothing.
    val registered = toolWindows.remove(ClientId.current to id) ?: return
    activeIds.remove(ClientId.current, id)
    Disposer.dispose(registered.toolWindow.disposable)
  }

  /** The host's own tool window [id]. */
  fun getHostToolWindow(id: String): ToolWindow? = getToolWindow(id)
}
