// Stand-in for the host IDE platform: actions, their events and presentations.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project

enum class ActionUpdateThread { BGT, EDT }

class Presentation(var text: String? = null) {
  var isEnabled: Boolean = true
  var isVisible: Boolean = true
  var isEnabledAndVisible: Boolean
    get() = isEnabled && isVisible
    set(value) {
      isEnabled = value
      isVisible = value
    }
}

class AnActionEvent(val project: Project?, val presentation: Presentation = Presentation())

abstract class AnAction(text: String? = null) {
  val templatePresentation: Presentation = Presentation(text)

  abstract fun actionPerformed(e: AnActionEvent)

  open fun update(e: AnActionEvent) {}

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
}
