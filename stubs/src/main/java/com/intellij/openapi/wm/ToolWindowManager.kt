// Stand-in for the host IDE platform: the tool windows of a project.
package com.intellij.openapi.wm

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent


@Service(Service.Level.PROJECT)
open class ToolWindowManager(private val project: Project) {
  private val toolWindows = ConcurrentHashMap<String, ToolWindow>()
  /**
   * Settable directly here; the platform derives the active tool window from activation.
   */
  var activeToolWindowId: String? = null

  fun registerToolWindow(toolWindow: ToolWindow) { toolWindows[toolWindow.id] = toolWindow }

  fun getToolWindow(id: String?): ToolWindow? = id?.let { toolWindows[it] }

  companion object {
    @JvmStatic fun getInstance(project: Project): ToolWindowManager = project.service()
  }
}
