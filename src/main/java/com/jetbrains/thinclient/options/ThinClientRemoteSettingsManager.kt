package com.jetbrains.thinclient.options

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.rdProjectId
import java.awt.Component
import java.util.concurrent.ConcurrentHashMap

/** A client's remote settings pages: what they share while the session lives. */
class ThinClientRemoteSettingsManager : Disposable {
  private val caches = ConcurrentHashMap<String, DirectTransferComponentsCache>()

  /** The components of the project's (or, without one, the application's) pages that are kept for transfer. */
  fun getDirectTransferComponentsCache(project: Project?): DirectTransferComponentsCache =
    caches.computeIfAbsent(project?.rdProjectId ?: "") { DirectTransferComponentsCache() }

  override fun dispose() = caches.clear()

  companion object {
    fun getInstance(session: ClientAppSession): ThinClientRemoteSettingsManager = session.service()
  }
}

/** The most recently shown page components, newest first; older ones beyond [capacity] drop out. */
class DirectTransferComponentsCache(private val capacity: Int = 10) {
  private val components = ArrayList<Pair<Component, () -> String>>()

  @Synchronized
  fun putAsFirst(component: Component, id: () -> String) {
    components.removeIf { it.first === component }
    components.add(0, component to id)
    while (components.size > capacity) components.removeAt(components.size - 1)
  }

  @Synchronized
  fun remove(component: Component) {
    components.removeIf { it.first === component }
  }

  @Synchronized
  fun contains(component: Component): Boolean = components.any { it.first === component }
}
