// Stand-in for the host IDE platform: the Project View tool window's panes.
package com.intellij.ide.projectView

import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
open class ProjectView {
  private val panes = CopyOnWriteArrayList<AbstractProjectViewPane>()

  val paneIds: List<String> get() = panes.sortedBy { it.weight }.map { it.id }

  fun getProjectViewPaneById(id: String): AbstractProjectViewPane? = panes.firstOrNull { it.id == id }

  /**
   * Panes are only kept in this list; unlike the platform's Project View, this stub builds no tool
   * window tab when a pane is added.
   */
  fun addProjectPane(pane: AbstractProjectViewPane) { panes.add(pane) }

  fun removeProjectPane(pane: AbstractProjectViewPane) {
    if (panes.remove(pane)) Disposer.dispose(pane)
  }

  companion object {
    @JvmStatic fun getInstance(project: Project): ProjectView = project.service()
  }
}
