package com.jetbrains.rdserver.options

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/** Publishes the settings of the project to the client of [session] while the session lives (a per-client service). */
class BackendRemoteSettingsService(session: ClientProjectSession) : Disposable {
  private val lifetime = LifetimeDefinition()

  init {
    BackendRemoteSettingsHost(lifetime, session.project, session.appSession).bind()
  }

  override fun dispose() = lifetime.terminate()
}
