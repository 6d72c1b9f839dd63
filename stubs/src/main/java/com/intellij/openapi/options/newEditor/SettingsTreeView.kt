// Stand-in for the host IDE platform: the settings tree.
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project

object SettingsTreeView {
  /** The project a settings page belongs to: the given one. */
  @JvmStatic
  fun prepareProject(project: Project?, configurable: Configurable): Project? = project
}
