// Stand-in for the host IDE platform: an action that does nothing (a placeholder).
package com.intellij.openapi.actionSystem

class EmptyAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {}
}
