// Stand-in for the host IDE platform: actions, their events and presentations.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project

enum class ActionUpdateThread { BGT, EDT }

class Presentation(var text: String? = null) {
  private val clientProperties = java.util.concurrent.ConcurrentHashMap<com.intellij.openapi.util.Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  fun <T> getClientProperty(key: com.intellij.openapi.util.Key<T>): T? = clientProperties[key] as T?

  fun <T> putClientProperty(key: com.intellij.openapi.util.Key<T>, value: T?) {
    if (value == null) clientProperties.remove(key) else clientProperties[key] = value
  }

  var isEnabled: Boolean = true
  var isVisible: Boolean = true
  var isEnabledAndVisible: Boolean
    get() = isEnabled && isVisible
    set(value) {
      isEnabled = value
      isVisible = value
    }

  fun clone(): Presentation = Presentation(text).also {
    it.isEnabled = isEnabled
    it.isVisible = isVisible
    it.clientProperties.putAll(clientProperties)
  }
}

class AnActionEvent(val project: Project?, val presentation: Presentation = Presentation())

abstract class AnAction(text: String? = null) {
  val templatePresentation: Presentation = Presentation(text)

  abstract fun actionPerformed(e: AnActionEvent)

  open fun update(e: AnActionEvent) {}

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  /** Runs the action when one of the shortcuts is pressed in the component. */
  fun registerCustomShortcutSet(shortcutSet: CustomShortcutSet, component: javax.swing.JComponent?) {
    component ?: return
    val key = "action." + System.identityHashCode(this)
    for (stroke in shortcutSet.keyStrokes) component.getInputMap(javax.swing.JComponent.WHEN_FOCUSED).put(stroke, key)
    component.actionMap.put(key, object : javax.swing.AbstractAction() {
      override fun actionPerformed(e: java.awt.event.ActionEvent?) {
        // The event has no project or component data, unlike the host, which builds it from the
        // component's data context.
        val event = AnActionEvent(null)
        update(event)
        if (event.presentation.isEnabled) this@AnAction.actionPerformed(event)
      }
    })
  }
}
