/*
 * Reports which tool window of the project is active for the local user, through a project-level
 * service.
 */
package com.jetbrains.rd.platform.codeWithMe.focus

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager

/** The focus of the local user. */
class UserFocusManager(private val project: Project) {
  /**
   * Null when no tool window of the project is active.
   */
  fun getCurrentActiveToolWindowId(): String? = ToolWindowManager.getInstance(project).activeToolWindowId

  companion object {
    fun getInstance(project: Project): UserFocusManager = project.service()
  }
}
