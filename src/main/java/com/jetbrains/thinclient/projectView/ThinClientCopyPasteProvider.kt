/*
 * Handles copy, cut, paste and delete in a backend project view by sending the action kind and the
 * selected nodes' ids to the backend through the first selected node's pane model. Locally it only
 * tracks the cut ids in a shared set: a copy or a new cut replaces that set, and a paste empties
 * it. Copy, cut and delete need at least one selected node with an id, and paste needs exactly
 * one.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.ide.CopyProvider
import com.intellij.ide.CutProvider
import com.intellij.ide.DeleteProvider
import com.intellij.ide.PasteProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.jetbrains.rd.ide.model.RdClipboardAction
import com.jetbrains.rd.ide.model.RdClipboardActionKind
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.util.concurrent.ConcurrentHashMap

/** Copy, cut, paste and delete of backend nodes: the backend does them on the selected nodes' ids. */
object ThinClientCopyPasteProvider : CopyProvider, CutProvider, PasteProvider, DeleteProvider {
  /** The ids of the nodes cut last, shown as cut until pasted or cleared. */
  val cutMarker: MutableSet<Int> = ConcurrentHashMap.newKeySet()

  /**
   * Non-node items and nodes without an id, such as the root, are left out.
   */
  private fun selected(dataContext: DataContext): List<ThinClientProjectViewNode> =
    dataContext.getData(PlatformCoreDataKeys.SELECTED_ITEMS)?.filterIsInstance<ThinClientProjectViewNode>()?.filter { it.id != null } ?: emptyList()

  private fun send(dataContext: DataContext, kind: RdClipboardActionKind): List<Int> {
    val nodes = selected(dataContext)
    val ids = nodes.mapNotNull { it.id }
    // All ids go to the first node's pane. With nothing selected nothing is fired, and the
    // returned list is empty.
    nodes.firstOrNull()?.binding?.model?.clipboardAction?.fire(RdClipboardAction(kind, ids))
    return ids
  }

  override fun performCopy(dataContext: DataContext) {
    cutMarker.clear()
    send(dataContext, RdClipboardActionKind.Copy)
  }

  override fun isCopyEnabled(dataContext: DataContext): Boolean = selected(dataContext).isNotEmpty()

  override fun performCut(dataContext: DataContext) {
    cutMarker.clear()
    // Cutting nodes 3 and 7 leaves {3, 7} marked until the next copy, cut or paste.
    cutMarker.addAll(send(dataContext, RdClipboardActionKind.Cut))
  }

  override fun isCutEnabled(dataContext: DataContext): Boolean = selected(dataContext).isNotEmpty()

  override fun performPaste(dataContext: DataContext) {
    send(dataContext, RdClipboardActionKind.Paste)
    // Cleared after the paste is sent, whatever the backend then does with it.
    cutMarker.clear()
  }

  override fun isPasteEnabled(dataContext: DataContext): Boolean = selected(dataContext).size == 1

  override fun deleteElement(dataContext: DataContext) {
    send(dataContext, RdClipboardActionKind.Delete)
  }

  override fun canDeleteElement(dataContext: DataContext): Boolean = selected(dataContext).isNotEmpty()
}
