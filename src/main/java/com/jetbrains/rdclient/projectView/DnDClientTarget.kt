/*
 * Maps a drag over a project view tree to a source and the tree node under the pointer, then hands
 * both to subclass hooks. Hovering and dropping resolve in the same way, so a node accepted during
 * update is the same node that drop acts on.
 */
package com.jetbrains.rdclient.projectView

import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDEvent
import com.intellij.ide.dnd.DnDNativeTarget
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.ide.model.RdDndTargetType
import javax.swing.tree.TreePath

/** Drops onto a node of a pane's tree: the source and the node under the pointer go to [execute]. */
abstract class DnDClientTarget<S : Any, T : Any>(private val pane: AbstractProjectViewPane) : DnDNativeTarget {
  abstract fun getSource(obj: Any): S?
  abstract fun getTarget(path: TreePath): T?
  abstract fun getTargetOrderType(target: T): RdDndTargetType
  abstract fun execute(source: S, target: T, orderType: RdDndOrderType, actionType: RdDndActionType)

  private fun resolve(event: DnDEvent): Pair<S, T>? {
    val source = event.attachedObject?.let { getSource(it) } ?: return null
    val point = event.point ?: return null
    // The closest path is used, so a point between rows still picks a node; a pane without a tree
    // rejects the drop.
    val path = pane.tree?.getClosestPathForLocation(point.x, point.y) ?: return null
    val target = getTarget(path) ?: return null
    // A target whose order type is NoDrop rejects the drop, so update returns false for it.
    return (source to target).takeIf { getTargetOrderType(target) != RdDndTargetType.NoDrop }
  }

  override fun update(event: DnDEvent): Boolean = resolve(event) != null

  override fun drop(event: DnDEvent) {
    val (source, target) = resolve(event) ?: return
    // Any action other than copy counts as a move, and the order is always Inside, because only
    // the node itself is resolved.
    val action = if (event.action == DnDAction.COPY) RdDndActionType.Copy else RdDndActionType.Move
    execute(source, target, RdDndOrderType.Inside, action)
  }
}
