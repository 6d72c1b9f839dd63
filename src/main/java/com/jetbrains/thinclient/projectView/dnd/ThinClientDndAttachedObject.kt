package com.jetbrains.thinclient.projectView.dnd

import java.awt.datatransfer.Transferable

/** What is dragged onto a backend tree: its own nodes, or files of the client's file system. */
sealed class ThinClientDndAttachedObject {
  class ProjectViewItems(val ids: List<Int>) : ThinClientDndAttachedObject()

  class LocalFiles(val filesTransferable: Transferable?) : ThinClientDndAttachedObject()
}
