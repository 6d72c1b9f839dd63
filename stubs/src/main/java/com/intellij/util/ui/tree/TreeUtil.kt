// Stand-in for the host IDE platform: tree helpers.
package com.intellij.util.ui.tree

import com.intellij.ui.tree.TreeVisitor
import com.intellij.ui.tree.walk
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.concurrency.resolvedPromise
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.JTree
import javax.swing.tree.TreePath

object TreeUtil {
  /** Home and End move the selection to the first and the last row. */
  @JvmStatic fun installActions(tree: JTree) = tree.addKeyListener(object : KeyAdapter() {
    override fun keyPressed(e: KeyEvent) {
      when (e.keyCode) {
        KeyEvent.VK_HOME -> tree.setSelectionRow(0)
        KeyEvent.VK_END -> tree.setSelectionRow(tree.rowCount - 1)
      }
    }
  })

  /** Expands the parents of the path the visitor finds; fails when there is none. */
  @JvmStatic fun promiseMakeVisible(tree: JTree, visitor: TreeVisitor): Promise<TreePath> {
    val path = tree.model.walk(visitor) ?: return Promises.rejectedPromise("not found")
    path.parentPath?.let { tree.expandPath(it) }
    tree.scrollPathToVisible(path)
    return resolvedPromise(path)
  }

  @JvmStatic fun selectPath(tree: JTree, path: TreePath) {
    tree.selectionPath = path
    tree.scrollPathToVisible(path)
  }
}
