/*
 * Gathers the application configurables, plus the project ones when a project is given, into one
 * map by id, and every list and lookup here reads that map. A searchable configurable is keyed by
 * its id and any other by its class name. configurablesInfos is computed once at construction,
 * while configurables copies the map on each read.
 */
package com.jetbrains.rdserver.options

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.ConfigurableGroupInfo
import com.jetbrains.codeWithMe.model.ConfigurableInfo

private val APP_CONFIGURABLES = ExtensionPointName<Configurable>("com.intellij.applicationConfigurable")
private val PROJECT_CONFIGURABLES = ExtensionPointName<Configurable>("com.intellij.projectConfigurable")

/** The configurables the settings dialog of a client shows: the application's and, with a [project], the project's. */
class BackendConfigurablesStorage(project: Project?) {
  // associateBy keeps the last value for a repeated key, so a project configurable with the same
  // key as an application one replaces it; with a null project only application configurables are
  // listed.
  private val byId: Map<String, Configurable> =
    (APP_CONFIGURABLES.extensionList + (project?.let { PROJECT_CONFIGURABLES.getExtensionList(it) } ?: emptyList()))
      .associateBy { (it as? SearchableConfigurable)?.id ?: it.javaClass.name }

  val configurables: List<Configurable> get() = byId.values.toList()
  val configurablesInfos: List<ConfigurableInfo> = byId.map { (id, configurable) -> ConfigurableInfo(id, configurable.displayName) }
  val groupInfos: List<ConfigurableGroupInfo> = emptyList()

  // Null when no configurable has that id or class name.
  fun getConfigurable(id: String): Configurable? = byId[id]
}

/** The configurable's header part, if it has one. */
fun Configurable.asTopComponentProvider(): Configurable.TopComponentProvider? = this as? Configurable.TopComponentProvider
