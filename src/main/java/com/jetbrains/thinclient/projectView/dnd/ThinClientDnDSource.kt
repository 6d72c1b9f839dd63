/*
 * Starts drags from a backend tree carrying the ids of the selected nodes, and hands drops to the
 * backend by firing the drop on the pane's model. A drag can start only when at least one selected
 * node has an id.
 */
package com.jetbrains.thinclient.projectView.dnd

import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDDragStartBean
import com.intellij.ide.dnd.DnDSource
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.RdDnd
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.awt.Point

/** Drags the selected nodes of a backend tree. */
internal class ThinClientDnDSource(private val pane: ThinClientProjectViewPane) : DnDSource {
  /**
   * Rows that are not nodes, and the root, add no id. With no tree, the list is empty.
   */
  private fun selectedIds(): List<Int> =
    pane.tree?.selectionPaths?.mapNotNull { (it.lastPathComponent as? ThinClientProjectViewNode)?.id } ?: emptyList()

  override fun canStartDragging(action: DnDAction, dragOrigin: Point): Boolean = selectedIds().isNotEmpty()

  override fun startDragging(action: DnDAction, dragOrigin: Point): DnDDragStartBean =
    DnDDragStartBean(ThinClientDndAttachedObject.ProjectViewItems(selectedIds()))
}

/** Hands the drop to the backend, which runs it on the pane's tree. */
internal fun RdDnd.scheduleRunDndActionOnBackend(pane: ThinClientProjectViewPane) {
  // Fired later on the UI thread, not inside the caller's call.
  application.invokeLater { pane.binding.model.runDndAction.fire(this) }
}
