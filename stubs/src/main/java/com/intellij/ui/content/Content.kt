// Stand-in for the host IDE platform: the contents of a tool window and their manager.
package com.intellij.ui.content

import com.intellij.openapi.Disposable
import javax.swing.JComponent

interface Content : Disposable {
  val component: JComponent
  val displayName: String?
  override fun dispose() {}
}

class ContentManagerEvent(val source: ContentManager, val content: Content?, val index: Int)

interface ContentManagerListener {
  fun contentAdded(event: ContentManagerEvent) {}
  fun contentRemoved(event: ContentManagerEvent) {}
  fun selectionChanged(event: ContentManagerEvent) {}
}

interface ContentManager : Disposable {
  val component: JComponent
  val selectedContent: Content?
  val contents: List<Content>
  val contentCount: Int get() = contents.size
  fun addContent(content: Content)
  fun removeContent(content: Content, dispose: Boolean): Boolean
  fun setSelectedContent(content: Content?)
  fun addContentManagerListener(listener: ContentManagerListener)
}
