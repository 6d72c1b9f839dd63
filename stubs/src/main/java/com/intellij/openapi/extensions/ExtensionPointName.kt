// Stand-in for the host IDE platform: extension points filled from plugin.xml registrations.
package com.intellij.openapi.extensions

import com.intellij.ide.plugins.PluginDescriptors
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.ComponentManagerImpl
import java.util.concurrent.ConcurrentHashMap

open class ExtensionPointName<T : Any>(val name: String) {
  /** The extension's class is named by `implementation` (or `instance` / `implementationClass`); other attributes are set as bean fields. */
  val extensionList: List<T> get() = getExtensionList(null)

  fun getExtensions(): List<T> = extensionList

  val extensionsIfPointIsRegistered: List<T> get() = extensionList

  fun hasAnyExtensions(): Boolean = !PluginDescriptors.extensions[name].isNullOrEmpty()

  /**
   * A failing consumer is dropped silently here, while the platform logs the exception before
   * going on to the next extension.
   */
  fun forEachExtensionSafe(consumer: (T) -> Unit) = extensionList.forEach { runCatching { consumer(it) } }

  /**
   * An exception thrown by the predicate propagates to the caller in this stub, unlike the
   * platform, where the safe variant catches and logs it.
   */
  fun findFirstSafe(predicate: (T) -> Boolean): T? = extensionList.firstOrNull(predicate)

  fun <V : T> findExtension(instanceOf: Class<V>): V? = extensionList.filterIsInstance(instanceOf).firstOrNull()

  fun <V : T> findExtensionOrFail(instanceOf: Class<V>): V = findExtension(instanceOf) ?: error("$instanceOf not registered in $name")

  @Suppress("UNCHECKED_CAST")
  fun getExtensionList(area: ComponentManager?): List<T> {
    val owner = (area ?: ApplicationManager.getApplication()) as ComponentManagerImpl
    val cache = instances.getOrPut(owner) { ConcurrentHashMap() }
    return cache.getOrPut(name) {
      PluginDescriptors.extensions[name].orEmpty().map { entry ->
        val className = entry["implementation"] ?: entry["instance"] ?: entry["implementationClass"] ?: PluginDescriptors.extensionPoints[name]?.get("beanClass")
        val instance = owner.instantiate(PluginDescriptors.loadClass(className!!))
        setBeanFields(instance, entry.attributes)
        instance
      }
    } as List<T>
  }

  /**
   * Only String fields whose Java name equals the attribute key are set, unlike the platform,
   * which binds bean attributes through their annotations and converts other field types too.
   */
  private fun setBeanFields(bean: Any, attributes: Map<String, String>) {
    for ((key, value) in attributes) {
      val field = generateSequence<Class<*>>(bean.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
        .firstOrNull { it.name == key && it.type == String::class.java } ?: continue
      field.isAccessible = true
      field.set(bean, value)
    }
  }

  override fun toString() = name

  companion object {
    private val instances = ConcurrentHashMap<ComponentManager, ConcurrentHashMap<String, List<Any>>>()

    @JvmStatic
    fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
  }
}

class ProjectExtensionPointName<T : Any>(name: String) : ExtensionPointName<T>(name) {
  fun getExtensions(project: com.intellij.openapi.project.Project): List<T> = getExtensionList(project)

  fun <V : T> findExtensionOrFail(instanceOf: Class<V>, project: com.intellij.openapi.project.Project): V =
    getExtensions(project).filterIsInstance(instanceOf).firstOrNull() ?: error("$instanceOf not registered in $name")
}
