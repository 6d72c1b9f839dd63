// Stand-in for the host IDE platform: groups of actions and separators.
package com.intellij.openapi.actionSystem

abstract class ActionGroup(text: String? = null) : AnAction(text) {
  abstract fun getChildren(e: AnActionEvent?): Array<AnAction>
  override fun actionPerformed(e: AnActionEvent) {}
}

open class DefaultActionGroup(actions: List<AnAction> = emptyList()) : ActionGroup() {
  private val children = actions.toMutableList()
  fun add(action: AnAction) { children.add(action) }
  override fun getChildren(e: AnActionEvent?): Array<AnAction> = children.toTypedArray()
}

class Separator : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {}
}
