package com.jetbrains.rdserver.document

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic

/** Events of the documents the host shares with its clients. */
interface BackendDocumentHostListener {
  /** The client's copy of [file]'s document became in sync with the host's ([isSynced]) or out of it. */
  fun documentSyncStateChanged(file: VirtualFile, isSynced: Boolean) {}

  companion object {
    @JvmField
    @Topic.ProjectLevel
    val TOPIC: Topic<BackendDocumentHostListener> = Topic(BackendDocumentHostListener::class.java)
  }
}
