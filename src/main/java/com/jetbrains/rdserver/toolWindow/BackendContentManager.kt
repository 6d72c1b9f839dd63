/*
 * Keeps a tool window's contents in an ordered list and shows the selected one as the only child
 * of a panel. Adding content notifies listeners and selects it when nothing is selected. Removing
 * the selected content selects the first remaining one before listeners hear of the removal. Each
 * selection change rebuilds the panel and notifies listeners with the content's index.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.util.Disposer
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JPanel

/** The contents of one client's tool window; the selected one is shown in [component]. */
class BackendContentManager(private val toolWindow: BackendToolWindow) : ContentManager {
  private val contentList = CopyOnWriteArrayList<Content>()
  private val listeners = CopyOnWriteArrayList<ContentManagerListener>()
  private val panel = JPanel(java.awt.BorderLayout())

  override val component: JComponent get() = panel
  private var selected: Content? = null
  override val selectedContent: Content? get() = selected
  override val contents: List<Content> get() = contentList.toList()

  override fun addContent(content: Content) {
    contentList.add(content)
    listeners.forEach { it.contentAdded(ContentManagerEvent(this, content, contentList.indexOf(content))) }
    // Only content added while nothing is selected becomes selected; later additions stay
    // unselected.
    if (selectedContent == null) setSelectedContent(content)
  }

  override fun removeContent(content: Content, dispose: Boolean): Boolean {
    // Taken before removal, so listeners get the position the content had.
    val index = contentList.indexOf(content)
    if (!contentList.remove(content)) return false
    // When the list is now empty, firstOrNull gives null and the panel is cleared.
    if (selectedContent == content) setSelectedContent(contentList.firstOrNull())
    listeners.forEach { it.contentRemoved(ContentManagerEvent(this, content, index)) }
    if (dispose) Disposer.dispose(content)
    return true
  }

  override fun setSelectedContent(content: Content?) {
    selected = content
    panel.removeAll()
    content?.let { panel.add(it.component) }
    // For null content indexOf gives -1, which is the index listeners then receive.
    listeners.forEach { it.selectionChanged(ContentManagerEvent(this, content, contentList.indexOf(content))) }
  }

  override fun addContentManagerListener(listener: ContentManagerListener) {
    listeners.add(listener)
  }

  override fun dispose() {
    // Goes through removeContent with dispose set, so listeners hear each removal and every
    // content is disposed.
    contentList.toList().forEach { removeContent(it, true) }
  }
}
