/*
 * Declares file exchange with the other side. Sending and receiving by request return futures,
 * while fetching by remote path suspends and may give null.
 */
package com.jetbrains.rd.platform.codeWithMe.diagnostics

import com.jetbrains.rd.ide.model.FileTransmissionRequest
import java.io.File
import java.util.concurrent.CompletableFuture

/** Sends and receives files over the other side's connection. */
interface FileTransmission {
  fun sendFileAsync(file: File, request: FileTransmissionRequest): CompletableFuture<Unit>
  fun receiveFileAsync(request: FileTransmissionRequest): CompletableFuture<File>
  suspend fun fetchFile(remoteFileSystemIndependentPath: String): File?
}
