/*
 * Mirrors the backend's files on the client. A file object is made on first lookup of its id and
 * cached, and binding to a session's model keeps each cached file's properties in step with the
 * model's file map. Content is fetched from the backend per request while the caller waits. A new
 * session rebinds the file system, and the model of the last bound session is used from then on.
 */
package com.jetbrains.thinclient.fs

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import com.jetbrains.codeWithMe.model.ThinClientVfsModel
import com.jetbrains.codeWithMe.model.thinClientVfsModel
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rdclient.connection.ClientSessionListener
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/** The backend's files, as the backend describes them to this client. */
@Service
class ThinClientVirtualFileSystem : VirtualFileSystem() {
  /**
   * Holds one file object per id for the life of the service. An entry is not removed when the
   * backend drops the file; it only gets null properties.
   */
  private val files = ConcurrentHashMap<RdFileId, ThinClientVirtualFile>()
  @Volatile private var model: ThinClientVfsModel? = null

  override val protocol: String get() = "thinclient"

  /**
   * A linear scan over cached files only, so a file never fetched through findFile is not found by
   * path.
   */
  override fun findFileByPath(path: String): VirtualFile? = files.values.firstOrNull { it.isValid && it.path == path }

  /**
   * The file starts with the properties known at this moment, which are null before binding or for
   * an id the model lacks.
   */
  fun findFile(fileId: RdFileId): VirtualFile = files.computeIfAbsent(fileId) { ThinClientVirtualFile(this, it, model?.files?.get(it)) }

  fun bind(lifetime: Lifetime, model: ThinClientVfsModel) {
    this.model = model
    model.files.view(lifetime) { fileLifetime, fileId, properties ->
      files[fileId]?.updateProperties(properties)
      // Properties are cleared only if the id has truly left the map, not when its entry was
      // merely replaced.
      fileLifetime.onTermination { if (model.files[fileId] == null) files[fileId]?.updateProperties(null) }
    }
  }

  fun getInputStream(fileId: RdFileId): InputStream {
    val model = model ?: throw IOException("Not connected to the backend")
    val content = CompletableFuture<ByteArray>()
    // Started and observed on an eternal lifetime, so the request runs on even after the caller
    // gives up waiting.
    model.fetchContent.start(Lifetime.Eternal, fileId).result.advise(Lifetime.Eternal) {
      when (it) {
        is RdTaskResult.Success -> content.complete(it.value)
        is RdTaskResult.Cancelled -> content.cancel(false)
        is RdTaskResult.Fault -> content.completeExceptionally(it.error)
      }
    }
    // Blocks for up to 30 seconds. A timeout throws TimeoutException, a cancel throws
    // CancellationException, and a backend fault throws ExecutionException.
    return ByteArrayInputStream(content.get(30, TimeUnit.SECONDS))
  }

  /** Binds the file system to the model of each session the client opens. */
  class SessionBinder : ClientSessionListener {
    override fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
      service<ThinClientVirtualFileSystem>().bind(lifetime, session.protocol.thinClientVfsModel)
    }
  }
}
