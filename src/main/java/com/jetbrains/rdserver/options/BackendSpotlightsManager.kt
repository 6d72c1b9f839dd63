/*
 * Remembers, for each configurable, the component installed for spotlight painting, and keeps it
 * only for as long as the lifetime passed with it lives.
 */
package com.jetbrains.rdserver.options

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope

/** Keeps the components of the shown configurables, where the options search of the client highlights. */
class BackendSpotlightsManager(
  private val project: Project?,
  private val groups: List<ConfigurableGroup>,
  private val session: RemoteSettingsSession,
  private val lifetime: Lifetime,
  private val scope: CoroutineScope,
) {
  private val painted = HashMap<Configurable, JComponent>()

  fun installSpotlightPainter(component: JComponent, configurable: Configurable, lifetime: Lifetime) {
    // Installing again for the same configurable replaces the stored component, and whichever of
    // the lifetimes ends first removes the entry.
    painted[configurable] = component
    lifetime.onTermination { painted.remove(configurable) }
  }
}
