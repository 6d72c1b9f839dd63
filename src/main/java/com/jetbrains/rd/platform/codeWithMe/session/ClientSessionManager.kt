package com.jetbrains.rd.platform.codeWithMe.session

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

@Service
class ClientSessionManager {
  /** The session with the backend this client is connected to, if any. */
  val currentSession: ClientAppSession? get() = ClientSessionsManager.getAppSessions().lastOrNull()

  companion object {
    fun getInstance(): ClientSessionManager = service()
  }
}
