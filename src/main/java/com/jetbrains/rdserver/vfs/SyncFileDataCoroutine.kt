/*
 * Packages one file's custom data for a client session and, when invoked, fires it as a single
 * extra-data event on the session's virtual-file extras model, tagged with the provider's id and
 * the file id.
 */
package com.jetbrains.rdserver.vfs

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.vfs.VirtualFileCustomDataProvider
import com.jetbrains.codeWithMe.model.VirtualFileExtraDataHolder
import com.jetbrains.codeWithMe.model.getVirtualFilesExtrasModel
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rdserver.core.getProtocolModel
import kotlinx.coroutines.CoroutineScope

// Sends the provider's serialized data for a file to the client through the session's extras model.
internal class SyncFileDataCoroutine(private val projectSession: ClientProjectSession, private val ext: VirtualFileCustomDataProvider<*>, private val fileId: RdFileId, private val json: String) {
  suspend operator fun invoke(scope: CoroutineScope) {
    // The protocol and extras models are looked up on each call rather than kept in a field, and
    // the json string is sent as given, without parsing.
    getVirtualFilesExtrasModel(getProtocolModel(projectSession)).sendExtraData.fire(VirtualFileExtraDataHolder(ext.id, fileId, json))
  }
}
