// Stand-in for the host IDE platform: tool window anchors, types and factories.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project

enum class ToolWindowAnchor { TOP, LEFT, BOTTOM, RIGHT }

enum class ToolWindowType { DOCKED, FLOATING, SLIDING, WINDOWED }

enum class ToolWindowContentUiType { TABBED, COMBO }

/** Creates a tool window's content; [init] runs once when the tool window is made, then [manage] in a coroutine. */
interface ToolWindowFactory {
  fun shouldBeAvailable(project: Project): Boolean = true
  fun init(toolWindow: ToolWindow) {}
  fun createToolWindowContent(project: Project, toolWindow: ToolWindow)
  suspend fun manage(toolWindow: ToolWindow, toolWindowManager: ToolWindowManager) {}
}
