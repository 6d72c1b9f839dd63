// Stand-in for the host IDE platform: the actions that plugin.xml declares, created once by id.
package com.intellij.openapi.actionSystem

import com.intellij.ide.plugins.PluginDescriptors
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import java.util.concurrent.ConcurrentHashMap

@Service
open class ActionManager {
  private val actions = ConcurrentHashMap<String, AnAction>()

  /** An `<action>` without an id is known by its class's short name, as in the host. */
  fun getAction(id: String): AnAction? {
    actions[id]?.let { return it }
    val entry = PluginDescriptors.actions.firstOrNull { it.name == "action" && (it["id"] ?: it["class"]?.substringAfterLast('.')) == id }
      ?: return null
    return actions.computeIfAbsent(id) {
      val ctor = PluginDescriptors.loadClass(entry["class"]!!).getDeclaredConstructor().apply { isAccessible = true }
      (ctor.newInstance() as AnAction).apply { entry["text"]?.let { templatePresentation.text = it } }
    }
  }

  fun registerAction(id: String, action: AnAction) {
    actions[id] = action
  }

  fun getId(action: AnAction): String? = actions.entries.firstOrNull { it.value === action }?.key

  companion object {
    @JvmStatic
    fun getInstance(): ActionManager = service()
  }
}
