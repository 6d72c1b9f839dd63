/*
 * Selects a file in a backend pane. It finds the pane node whose file id resolves to the given
 * file, then asks the pane to select it. The result is rejected when no node matches or the
 * project is not the pane's.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.ide.SelectInTarget
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.thinclient.fs.ThinClientVirtualFileSystem
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

/** Selects a backend file in the pane. */
class ThinClientProjectViewSelectInTarget(private val pane: ThinClientProjectViewPane) : SelectInTarget {
  fun selectIn(project: Project, file: VirtualFile, requestFocus: Boolean): Promise<*> {
    // Comparing objects works because findFile caches one file object per id. Resolving each
    // node's id also fills that cache.
    val node = pane.binding.model.nodes.values.firstOrNull { d -> d.fileId?.let { service<ThinClientVirtualFileSystem>().findFile(it) } == file }
    if (node == null || project != pane.binding.project) return Promises.rejectedPromise<Any>("${file.path} is not in ${pane.id}")
    return pane.select(node.id, requestFocus)
  }
}
