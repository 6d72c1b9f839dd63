/*
 * Wraps one backend node descriptor as a node of a pane's tree. Id, file and the leaf and openable
 * flags are read from the descriptor, and open or navigate requests fire the id on the pane's
 * model. The root has no descriptor: it has no id, is neither leaf nor openable, ignores those
 * requests and shows the pane's name.
 */
package com.jetbrains.thinclient.projectView.nodes

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.RdProjectViewNodeDescriptor
import com.jetbrains.thinclient.fs.ThinClientVirtualFileSystem
import com.jetbrains.thinclient.projectView.PathItem
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPaneBinding

/** A node of a backend project view tree; the root has no descriptor. */
class ThinClientProjectViewNode(val binding: ThinClientProjectViewPaneBinding, val descriptor: RdProjectViewNodeDescriptor?) :
  AbstractTreeNode<RdProjectViewNodeDescriptor?>(binding.project, descriptor), PathItem {
  val id: Int? get() = descriptor?.id

  /**
   * A given file id always resolves to the same cached file object.
   */
  val virtualFile: VirtualFile? get() = descriptor?.fileId?.let { service<ThinClientVirtualFileSystem>().findFile(it) }

  override val isLeaf: Boolean get() = descriptor?.isLeaf ?: false
  override val isOpenable: Boolean get() = descriptor?.isOpenable ?: false

  override fun openInDefaultApp() {
    id?.let { binding.model.openInDefaultApp.fire(it) }
  }

  override fun triggerNavigate() {
    id?.let { binding.model.navigate.fire(it) }
  }

  /**
   * Two wrappers built separately for one descriptor are equal, which the tree model's indexOf
   * relies on. A pane's roots are equal too, since both ids are null.
   */
  override fun equals(other: Any?): Boolean = other is ThinClientProjectViewNode && other.binding === binding && other.id == id
  /**
   * The root hashes to 0.
   */
  override fun hashCode(): Int = id ?: 0
  override fun toString(): String = descriptor?.name ?: binding.model.name
}
