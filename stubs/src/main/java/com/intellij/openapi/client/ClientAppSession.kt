// Stand-in for the host IDE platform: the sessions of the clients connected to the application.
package com.intellij.openapi.client

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

/** One client's view of the application; it holds that client's per-client services. */
interface ClientAppSession : ComponentManager {
  /** Whether this client controls the host (the first remote client of an unattended host). */
  val isController: Boolean
  val isLocal: Boolean
  val isRemote: Boolean get() = !isLocal
}

/** The application's client sessions, each kept while its disposable lives. */
object ClientSessionsManager {
  private val appSessions = CopyOnWriteArrayList<ClientAppSession>()

  @JvmStatic
  fun getAppSessions(): List<ClientAppSession> = appSessions.toList()

  @JvmStatic
  fun registerAppSession(session: ClientAppSession, disposable: Disposable) {
    appSessions.add(session)
    Disposer.register(disposable) { appSessions.remove(session) }
  }
}
