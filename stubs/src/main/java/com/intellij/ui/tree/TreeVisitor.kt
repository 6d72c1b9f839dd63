// Stand-in for the host IDE platform: a visitor that walks tree paths.
package com.intellij.ui.tree

import javax.swing.tree.TreePath

fun interface TreeVisitor {
  fun visit(path: TreePath): Action

  enum class Action { INTERRUPT, CONTINUE, SKIP_CHILDREN, SKIP_SIBLINGS }
}

/** Walks the model depth-first from its root; the path where the visitor interrupts, or null. */
internal fun javax.swing.tree.TreeModel.walk(visitor: TreeVisitor): TreePath? {
  val root = root ?: return null
  fun visit(path: TreePath): Pair<TreePath?, Boolean> {
    when (visitor.visit(path)) {
      TreeVisitor.Action.INTERRUPT -> return path to true
      TreeVisitor.Action.SKIP_CHILDREN -> return null to false
      TreeVisitor.Action.SKIP_SIBLINGS -> return null to true
      TreeVisitor.Action.CONTINUE -> {}
    }
    val node = path.lastPathComponent
    for (i in 0 until getChildCount(node)) {
      val (found, stop) = visit(path.pathByAddingChild(getChild(node, i)))
      if (found != null) return found to true
      if (stop) break
    }
    return null to false
  }
  return visit(TreePath(root)).first
}
