// Stand-in for the host IDE platform: reads every META-INF/plugin.xml on the class path.
package com.intellij.ide.plugins

import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.w3c.dom.Node

object PluginDescriptors {
  /** One registration: the tag's qualified name, its attributes and its element. */
  class Entry(val name: String, val attributes: Map<String, String>, val element: Element) {
    operator fun get(attribute: String): String? = attributes[attribute]
  }

  private val loader: ClassLoader get() = PluginDescriptors::class.java.classLoader

  /** Extensions by extension point name (`ns.tag`); services are `com.intellij.applicationService` / `projectService`. */
  val extensions: Map<String, List<Entry>>
  val extensionPoints: Map<String, Entry>
  val applicationListeners: List<Entry>
  val projectListeners: List<Entry>
  val actions: List<Entry>

  init {
    val ext = linkedMapOf<String, MutableList<Entry>>()
    val eps = linkedMapOf<String, Entry>()
    val appListeners = mutableListOf<Entry>()
    val projectListeners = mutableListOf<Entry>()
    val actions = mutableListOf<Entry>()
    // Only these files are read; the platform's plugin loading also follows <depends config-file>
    // files and xi:include parts, whose registrations this stub never sees.
    for (url in loader.getResources("META-INF/plugin.xml")) {
      val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
      val pluginId = root.childElements("id").firstOrNull()?.textContent?.trim() ?: "com.intellij"
      for (section in root.childElements()) {
        when (section.tagName) {
          "extensionPoints" -> section.childElements("extensionPoint").forEach {
            val name = it.getAttribute("qualifiedName").ifEmpty { pluginId + "." + it.getAttribute("name") }
            eps[name] = entry(name, it)
          }
          "extensions" -> {
            val ns = section.getAttribute("defaultExtensionNs").ifEmpty { "com.intellij" }
            section.childElements().forEach { ext.getOrPut("$ns.${it.tagName}") { mutableListOf() }.add(entry("$ns.${it.tagName}", it)) }
          }
          "applicationListeners" -> section.childElements("listener").mapTo(appListeners) { entry("listener", it) }
          "projectListeners" -> section.childElements("listener").mapTo(projectListeners) { entry("listener", it) }
          "actions" -> section.childElements().forEach { collectActions(it, actions) }
        }
      }
    }
    extensions = ext
    extensionPoints = eps
    applicationListeners = appListeners
    this.projectListeners = projectListeners
    this.actions = actions
  }

  private fun collectActions(element: Element, into: MutableList<Entry>) {
    if (element.tagName == "action" || element.tagName == "group") into.add(entry(element.tagName, element))
    element.childElements().forEach { collectActions(it, into) }
  }

  private fun entry(name: String, element: Element): Entry {
    val attributes = linkedMapOf<String, String>()
    for (i in 0 until element.attributes.length) element.attributes.item(i).let { attributes[it.nodeName] = it.nodeValue }
    return Entry(name, attributes, element)
  }

  fun Element.childElements(tag: String? = null): List<Element> =
    (0 until childNodes.length).map { childNodes.item(it) }
      .filter { it.nodeType == Node.ELEMENT_NODE && (tag == null || (it as Element).tagName == tag) }.map { it as Element }

  fun loadClass(name: String): Class<*> = Class.forName(name, true, loader)
}
