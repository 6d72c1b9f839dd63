/*
 * Sends Unit to the producing flow for each sync-state change of the watched file. Other files are
 * ignored, and the isSynced value is not passed on.
 */
package com.jetbrains.rdserver.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rdserver.document.BackendDocumentHostListener
import kotlinx.coroutines.channels.ProducerScope

class DocumentSyncStateChangesListener(
  private val virtualFile: VirtualFile,
  private val scope: ProducerScope<Unit>,
) : BackendDocumentHostListener {
  override fun documentSyncStateChanged(file: VirtualFile, isSynced: Boolean) {
    if (file != virtualFile) return
    scope.trySend(Unit)
  }
}
