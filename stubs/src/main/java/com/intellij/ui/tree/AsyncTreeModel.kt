// Stand-in for the host IDE platform: a tree model that serves another one (here in the calling thread).
package com.intellij.ui.tree

import com.intellij.openapi.Disposable
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

open class AsyncTreeModel(private val model: TreeModel, @Suppress("UNUSED_PARAMETER") showLoadingNode: Boolean, @Suppress("UNUSED_PARAMETER") parent: Disposable) : TreeModel by model {
  fun accept(visitor: TreeVisitor, @Suppress("UNUSED_PARAMETER") allowLoading: Boolean): Promise<TreePath?> = resolvedPromise(model.walk(visitor))
}
