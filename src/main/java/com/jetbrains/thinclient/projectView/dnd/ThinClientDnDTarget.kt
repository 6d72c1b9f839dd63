/*
 * Serves as the drop target for the thin-client project view, turning a drop onto a tree node into
 * an action scheduled on the backend through the pane. getSource accepts either an already
 * attached object or a native drop event that offers a file list. getTarget picks the node at the
 * end of the tree path. execute then builds either an in-tree move of item ids or a transfer of
 * local file paths, and does nothing when the target node has no id.
 */
package com.jetbrains.thinclient.projectView.dnd

import com.intellij.ide.dnd.DnDNativeTarget
import com.jetbrains.codeWithMe.model.DndFileFromClientFsToBackend
import com.jetbrains.codeWithMe.model.DndItemsInsideSelf
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.ide.model.RdDndTargetType
import com.jetbrains.rdclient.projectView.DnDClientTarget
import com.jetbrains.rdserver.clipboard.toRemoteFileAddress
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.UnsupportedFlavorException
import java.io.File
import java.io.IOException
import javax.swing.tree.TreePath

internal class ThinClientDnDTarget(private val pane: ThinClientProjectViewPane) :
  DnDClientTarget<ThinClientDndAttachedObject, ThinClientProjectViewNode>(pane) {

  override fun getSource(obj: Any): ThinClientDndAttachedObject? {
    return extractSupportedSourceOrNull(obj)
  }

  override fun getTarget(path: TreePath): ThinClientProjectViewNode? {
    // if node is not our node -> ignore -> null. Otherwise return node.
    return path.lastPathComponent as? ThinClientProjectViewNode
  }

  override fun getTargetOrderType(target: ThinClientProjectViewNode): RdDndTargetType {
    // Nodes without a descriptor, or whose descriptor has no target type, fall back to Default.
    return target.descriptor?.dndTargetType ?: RdDndTargetType.Default
  }

  override fun execute(
    source: ThinClientDndAttachedObject,
    target: ThinClientProjectViewNode,
    orderType: RdDndOrderType,
    actionType: RdDndActionType
  ) {
    // A node without an id gives the action nothing to address, so the drop is dropped silently.
    val targetNodeId = target.id ?: return

    when(source) {
      is ThinClientDndAttachedObject.ProjectViewItems -> {
        val action = DndItemsInsideSelf(source.ids, targetNodeId, actionType, orderType)
        action.scheduleRunDndActionOnBackend(pane)
      }
      is ThinClientDndAttachedObject.LocalFiles -> {

        val transferable = source.filesTransferable
        // A missing transferable, an unsupported flavor, a read failure or a non-list payload all
        // yield null and end execution before anything is scheduled.
        val files = try {
          if (transferable != null && transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            transferable.getTransferData(DataFlavor.javaFileListFlavor) as? List<*>
          } else null
        } catch (e: UnsupportedFlavorException) {
          null
        } catch (e: IOException) {
          null
        } ?: return

        // Each absolute client path becomes a remote file address, in order; two dropped files
        // give two addresses.
        val fileAddresses = files.map { (it as File).absolutePath.toRemoteFileAddress() }
        if(fileAddresses.isEmpty()){ return }
        val action = DndFileFromClientFsToBackend(fileAddresses, targetNodeId, actionType, orderType)

        action.scheduleRunDndActionOnBackend(pane)
      }
    }
  }

  private fun extractSupportedSourceOrNull(obj: Any): ThinClientDndAttachedObject? {
    return when (obj) {
      is ThinClientDndAttachedObject -> obj
      is DnDNativeTarget.EventInfo -> when {
        // Native events qualify only when they offer the Java file-list flavor; other native
        // content and other object types give no source.
        isFileFromLocalFileSystem(obj) -> ThinClientDndAttachedObject.LocalFiles(obj.transferable)
        else -> null
      }
      else -> null
    }
  }

  private fun isFileFromLocalFileSystem(eventInfo: DnDNativeTarget.EventInfo): Boolean {
    return eventInfo.transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
  }
}
