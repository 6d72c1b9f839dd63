/*
 * Steers a tree walk to one node. It collects the target's ancestor ids once by following parent
 * ids in the model. The walk then stops at the target, enters only ancestors and skips every other
 * branch.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.ui.tree.TreeVisitor
import com.jetbrains.rd.ide.model.ThinClientProjectViewPaneModel
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import javax.swing.tree.TreePath

/** Finds the node with [id]: walks into its ancestors only. */
class ThinClientTreeVisitor(private val model: ThinClientProjectViewPaneModel, private val id: Int) : TreeVisitor {
  /**
   * If 9's parent is 4, 4's parent is 1, and 1 has none, this gives {4, 1}. An unknown id gives an
   * empty set.
   */
  private val ancestors: Set<Int> = generateSequence(model.nodes[id]?.parentId) { model.nodes[it]?.parentId }.toSet()

  override fun visit(path: TreePath): TreeVisitor.Action {
    // The root has no id, so the walk always enters it.
    val nodeId = (path.lastPathComponent as? ThinClientProjectViewNode)?.id ?: return TreeVisitor.Action.CONTINUE
    return when (nodeId) {
      id -> TreeVisitor.Action.INTERRUPT
      in ancestors -> TreeVisitor.Action.CONTINUE
      else -> TreeVisitor.Action.SKIP_CHILDREN
    }
  }
}
