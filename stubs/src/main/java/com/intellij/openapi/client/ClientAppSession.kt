// Stand-in for the host IDE platform: the sessions of the clients connected to the application.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManagerImpl
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

/** One client's view of the application; it holds that client's per-client services. */
interface ClientAppSession : ComponentManager {
  /** Whether this client controls the host (the first remote client of an unattended host). */
  val isController: Boolean
  val isLocal: Boolean
  val isRemote: Boolean get() = !isLocal
  val clientId: ClientId
  val projectSessions: List<ClientProjectSession>
}

/** One client's view of a project. */
interface ClientProjectSession : ComponentManager {
  val project: Project
  val appSession: ClientAppSession
  val clientId: ClientId get() = appSession.clientId
  val isController: Boolean get() = appSession.isController
  val isLocal: Boolean get() = appSession.isLocal
  val isRemote: Boolean get() = appSession.isRemote
}

/** A client's session; its services are those registered with a `client` attribute. */
open class ClientAppSessionImpl(override val clientId: ClientId, override val isLocal: Boolean, override val isController: Boolean) :
  ComponentManagerImpl(Service.Level.APP, ApplicationManager.getApplication().messageBus, clientServices = true), ClientAppSession {
  override val projectSessions: MutableList<ClientProjectSession> = CopyOnWriteArrayList()
}

open class ClientProjectSessionImpl(override val appSession: ClientAppSession, override val project: Project) :
  ComponentManagerImpl(Service.Level.PROJECT, project.messageBus, clientServices = true), ClientProjectSession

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
