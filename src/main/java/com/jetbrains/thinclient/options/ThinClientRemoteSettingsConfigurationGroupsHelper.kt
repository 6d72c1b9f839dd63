/*
 * For one client session, turns the backend's remote settings session for a project into settings
 * pages; a null project stands for the application. The page list is built once per backend
 * settings session and reused, and lookups by id search that same list. Instances are session
 * services obtained through getInstance.
 */
package com.jetbrains.thinclient.options

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.codeWithMe.model.RemoteSettingsSessionKey
import com.jetbrains.codeWithMe.model.remoteSettingsModel
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rdclient.client.protocol
import java.util.Collections
import java.util.WeakHashMap

/** Builds the settings pages of the backend's remote settings session for a project (or the application). */
class ThinClientRemoteSettingsConfigurationGroupsHelper(private val session: ClientAppSession) {
  /**
   * Keyed by the backend settings session object, so a new backend session gets freshly built
   * pages instead of the old ones.
   */
  private val configurables: MutableMap<RemoteSettingsSession, List<Configurable>> = Collections.synchronizedMap(WeakHashMap())

  /** The pages of the backend's current settings session, built once per session. */
  fun getConfigurables(project: Project?): List<Configurable> {
    // A null project looks up the key with a null project id. With no session under the key, the
    // result is an empty list.
    val settingsSession = session.protocol.remoteSettingsModel.remoteSettingsSessions[RemoteSettingsSessionKey(project?.rdProjectId)]
                          ?: return emptyList()
    // Each configurable info becomes one remote page, in the model's order.
    return configurables.getOrPut(settingsSession) { settingsSession.configurableInfos.map { ThinClientRemoteConfigurable(settingsSession, session, it) } }
  }

  /**
   * Returns the first page whose id equals the given one, or null if none does.
   */
  fun getConfigurableFromId(project: Project?, id: String): Configurable? =
    getConfigurables(project).firstOrNull { (it as? ThinClientRemoteConfigurable)?.id == id }

  companion object {
    fun getInstance(session: ClientAppSession): ThinClientRemoteSettingsConfigurationGroupsHelper = session.service()
  }
}
