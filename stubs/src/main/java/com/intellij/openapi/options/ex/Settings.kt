// Stand-in for the host IDE platform: the settings dialog's access to its pages, and the card panel building page components.
package com.intellij.openapi.options.ex

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import javax.swing.JComponent
import org.jetbrains.concurrency.Promise

abstract class Settings(private val groups: List<ConfigurableGroup>) {
  /**
   * Searches only each group's top-level pages, unlike the platform, which also walks pages nested
   * under composite pages.
   */
  fun <T : Configurable> find(type: Class<T>): T? = groups.flatMap { it.configurables.asList() }.firstNotNullOfOrNull { type.cast(it.takeIf(type::isInstance)) }

  protected abstract fun selectImpl(configurable: Configurable?): Promise<in Any>

  protected abstract fun <T : Configurable> getConfigurableWithInitializedUiComponentImpl(configurableClass: Class<T>, initializeUiComponentIfNotYet: Boolean): T?

  protected open fun checkModified(configurable: Configurable) {}

  companion object {
    @JvmField
    val KEY: DataKey<Settings> = DataKey.create("SettingsEditor")
  }
}

object ConfigurableCardPanel {
  @JvmStatic
  fun createConfigurableComponent(configurable: Configurable): JComponent? = configurable.createComponent()
}
