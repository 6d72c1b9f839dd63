/*
 * Pushes a provider's data for one file to the project session's client as JSON, each time that
 * file's document binding or client sync state changes. syncFile feeds a callback flow from two
 * message-bus listeners and collects it in the shared scope. Each non-null value goes to
 * SyncFileDataCoroutine.
 */
package com.jetbrains.rdserver.vfs

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.impl.FileDocumentBindingListener
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileCustomDataProvider
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rdserver.document.BackendDocumentHostListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

private val logger = Logger.getInstance(BackendVirtualFileExtrasSynchronizer::class.java)

/**
 * Collection runs in scope until scope is cancelled. collectLatest cancels an action that is still
 * running when a newer signal arrives, so only the latest value gets through.
 */
private fun <T> Flow<T>.collectLatestIn(scope: CoroutineScope, action: suspend (T) -> Unit) {
  scope.launch {
    collectLatest(action)
  }
}

/**
 * Sends a provider's data for a file to the client of [projectSession]: first, and again each time the file gets
 * another document or the client's copy of the document changes its sync state.
 */
class BackendVirtualFileExtrasSynchronizer(private val projectSession: ClientProjectSession, private val scope: CoroutineScope) {
  fun <T : Any> syncFile(virtualFile: VirtualFile, provider: VirtualFileCustomDataProvider<T>) {
    val project = projectSession.project
    callbackFlow {
      // The connection lives as long as the collection. awaitClose disconnects it once the
      // collector is cancelled, so neither listener keeps signalling afterwards.
      val connection = project.messageBus.connect()
      connection.subscribe(FileDocumentBindingListener.TOPIC, fileDocumentBindingChanges(virtualFile))
      connection.subscribe(BackendDocumentHostListener.TOPIC, documentSyncStateChanges(virtualFile))
      awaitClose { connection.disconnect() }
    }.collectLatestIn(scope) {
      // A null value sends nothing for this signal. A later signal queries the provider again.
      val value = provider.getValue(project, virtualFile) ?: return@collectLatestIn
      logger.debug("Sending ${provider.id} data of $virtualFile")
      SyncFileDataCoroutine(projectSession, provider, RdFileId(virtualFile.url), jacksonObjectMapper().writeValueAsString(value))(scope)
    }
  }
}
