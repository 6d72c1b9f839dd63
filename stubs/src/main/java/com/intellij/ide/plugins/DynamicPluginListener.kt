// Stand-in for the host IDE platform: plugin descriptors and the events of plugins loaded or unloaded at run time.
package com.intellij.ide.plugins

import com.intellij.util.messages.Topic

interface IdeaPluginDescriptor {
  val pluginId: String
}

interface DynamicPluginListener {
  fun beforePluginUnload(pluginDescriptor: IdeaPluginDescriptor, isUpdate: Boolean) {}

  companion object {
    @JvmField
    @Topic.AppLevel
    val TOPIC: Topic<DynamicPluginListener> = Topic(DynamicPluginListener::class.java)
  }
}
