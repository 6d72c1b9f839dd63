// Stand-in for the host IDE platform: the Swing components a client's models were converted from, by model id.
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

@com.intellij.openapi.components.Service
class ConverterStorage {
  private val components = ConcurrentHashMap<Int, Component>()
  private val ids = ConcurrentHashMap<Component, Int>()
  private val nextId = AtomicInteger()

  fun tryGetComponentByDataId(dataId: Int): Component? = components[dataId]

  /** Stores [component] as the source of [model] while [lifetime] lives; the model gets the id. */
  fun storeComponent(component: Component, model: BeControl, lifetime: Lifetime) {
    val id = model.dataId.valueOrNull ?: nextId.incrementAndGet().also { model.dataId.set(it) }
    components[id] = component
    ids[component] = id
    lifetime.onTermination {
      components.remove(id)
      ids.remove(component)
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(session: ClientAppSession): ConverterStorage = session.service()

    @JvmStatic
    fun getComponentId(component: Component?, session: ClientAppSession): Int? = component?.let { getInstance(session).ids[it] }
  }
}
