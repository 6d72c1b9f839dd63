// Stand-in for the host IDE platform: drag and drop between components.
package com.intellij.ide.dnd

import java.awt.Point
import java.awt.datatransfer.Transferable
import java.awt.dnd.DnDConstants
import java.awt.dnd.DragGestureEvent
import java.awt.dnd.DragSource
import java.awt.dnd.DropTarget
import java.awt.dnd.DropTargetAdapter
import java.awt.dnd.DropTargetDropEvent
import javax.swing.JComponent

enum class DnDAction(val actionId: Int) { COPY(DnDConstants.ACTION_COPY), MOVE(DnDConstants.ACTION_MOVE) }

class DnDDragStartBean(val attachedObject: Any)

/** What is dropped: the object a source attached in this IDE, or what another application dropped. */
interface DnDEvent {
  val attachedObject: Any?
  val point: Point?
  val action: DnDAction
}

interface DnDSource {
  fun canStartDragging(action: DnDAction, dragOrigin: Point): Boolean
  fun startDragging(action: DnDAction, dragOrigin: Point): DnDDragStartBean
}

interface DnDTarget {
  fun update(event: DnDEvent): Boolean = true
  fun drop(event: DnDEvent)
}

/** A target that also takes drops from other applications, as [EventInfo]. */
interface DnDNativeTarget : DnDTarget {
  class EventInfo(val transferable: Transferable)
}

/** Wires sources and targets to the AWT drag and drop of their components. */
open class DnDManager {
  fun registerSource(source: DnDSource, component: JComponent) {
    DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(component, DnDConstants.ACTION_COPY_OR_MOVE) { e: DragGestureEvent ->
      val action = if (e.dragAction == DnDConstants.ACTION_COPY) DnDAction.COPY else DnDAction.MOVE
      if (source.canStartDragging(action, e.dragOrigin)) {
        val bean = source.startDragging(action, e.dragOrigin)
        e.startDrag(null, AttachedTransferable(bean.attachedObject))
      }
    }
  }

  fun registerTarget(target: DnDTarget, component: JComponent) {
    component.dropTarget = DropTarget(component, object : DropTargetAdapter() {
      override fun drop(dtde: DropTargetDropEvent) {
        // Every drop is accepted without calling the target's update; the platform's DnDManager
        // asks update during the drag whether a drop is possible.
        dtde.acceptDrop(dtde.dropAction)
        val transferable = dtde.transferable
        val attached = if (transferable.isDataFlavorSupported(AttachedTransferable.FLAVOR)) transferable.getTransferData(AttachedTransferable.FLAVOR)
                       else DnDNativeTarget.EventInfo(transferable)
        val action = if (dtde.dropAction == DnDConstants.ACTION_COPY) DnDAction.COPY else DnDAction.MOVE
        target.drop(object : DnDEvent {
          override val attachedObject: Any? = attached
          override val point: Point? = dtde.location
          override val action: DnDAction = action
        })
        dtde.dropComplete(true)
      }
    })
  }

  private class AttachedTransferable(private val attached: Any) : Transferable {
    override fun getTransferDataFlavors() = arrayOf(FLAVOR)
    override fun isDataFlavorSupported(flavor: java.awt.datatransfer.DataFlavor) = flavor == FLAVOR
    override fun getTransferData(flavor: java.awt.datatransfer.DataFlavor): Any = attached

    companion object {
      val FLAVOR = java.awt.datatransfer.DataFlavor(java.awt.datatransfer.DataFlavor.javaJVMLocalObjectMimeType + ";class=java.lang.Object")
    }
  }

  companion object {
    private val instance = DnDManager()
    @JvmStatic fun getInstance(): DnDManager = instance
  }
}
