/*
 * Shows a backend pane's flat node map as a Swing tree. A node's children are found by scanning
 * for entries with its id as parent id, sorted by name and wrapped in new node objects on every
 * call. The root has no descriptor, so its children are the entries whose parent id is null.
 * Change notices reach the registered listeners on the UI thread.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.util.application
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

/** The tree of a backend pane: its nodes by their parent ids. */
class ThinClientTreeModel(private val binding: ThinClientProjectViewPaneBinding) : TreeModel {
  private val root = ThinClientProjectViewNode(binding, null)
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<TreeModelListener>()

  private fun children(parent: Any?): List<ThinClientProjectViewNode> {
    val parentId = (parent as? ThinClientProjectViewNode)?.id
    // indexOf still finds a child among these fresh wrappers, because wrappers compare by pane and
    // id.
    return binding.model.nodes.values.filter { it.parentId == parentId }.sortedBy { it.name }.map { ThinClientProjectViewNode(binding, it) }
  }

  override fun getRoot(): Any = root
  override fun getChild(parent: Any?, index: Int): Any = children(parent)[index]
  override fun getChildCount(parent: Any?): Int = children(parent).size
  /**
   * The root and any value that is not a node count as branches.
   */
  override fun isLeaf(node: Any?): Boolean = (node as? ThinClientProjectViewNode)?.isLeaf ?: false
  override fun getIndexOfChild(parent: Any?, child: Any?): Int = children(parent).indexOf(child)
  /**
   * Edits from the tree are ignored.
   */
  override fun valueForPathChanged(path: TreePath?, newValue: Any?) {}
  override fun addTreeModelListener(l: TreeModelListener) { listeners.add(l) }
  override fun removeTreeModelListener(l: TreeModelListener) { listeners.remove(l) }

  fun runOrInvokeLater(task: () -> Unit) {
    // On the UI thread the task runs at once; elsewhere it is queued, so listeners are always
    // called on the UI thread.
    if (application.isDispatchThread) task() else application.invokeLater { task() }
  }

  /** Everything may have changed. */
  fun invalidate() = refresh(listOf(TreePath(root)), true)

  fun refresh(paths: List<TreePath>, structure: Boolean) = runOrInvokeLater {
    for (path in paths) {
      val event = TreeModelEvent(this, path)
      // structure=true reports the subtree under the path as rebuilt; false reports only that its
      // nodes changed in place.
      listeners.forEach { if (structure) it.treeStructureChanged(event) else it.treeNodesChanged(event) }
    }
  }
}
