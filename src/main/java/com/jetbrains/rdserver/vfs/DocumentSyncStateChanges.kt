/*
 * Wraps a producer scope in a listener that signals the flow whenever one file's client sync state
 * changes.
 */
package com.jetbrains.rdserver.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rdserver.document.BackendDocumentHostListener
import kotlinx.coroutines.channels.ProducerScope

internal fun ProducerScope<Unit>.documentSyncStateChanges(virtualFile: VirtualFile): BackendDocumentHostListener = DocumentSyncStateChangesListener(virtualFile, this)
