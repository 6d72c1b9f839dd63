// Stand-in for the host IDE platform: the tool window manager implementation and the tool window frame.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import java.awt.LayoutManager
import javax.swing.JPanel

open class ToolWindowManagerImpl(project: Project) : ToolWindowManager(project) {
  /** Shows the tool window and makes it the active one. */
  open fun activateToolWindow(id: String, runnable: Runnable?, autoFocusContents: Boolean) {
    val toolWindow = getToolWindow(id) ?: return
    toolWindow.show(runnable)
    activeToolWindowId = id
  }
}

abstract class InternalDecorator(layout: LayoutManager) : JPanel(layout)
