/*
 * Exercises the synchronizer that sends a data provider's per-file values to a client over the
 * session protocol. The test gives the session a new Protocol, feeds the sendExtraData signal into
 * a queue, then triggers three sends: syncFile directly, a document sync-state change on the
 * project bus, and a file-document binding change on the application bus. Lines counts its calls,
 * so each JSON payload shows how many times a value has been computed. The empty poll at the end
 * fails if any event, including the one for the folder, sent more data.
 */
package com.jetbrains.rdserver

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.impl.FileDocumentBindingListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileCustomDataProvider
import com.jetbrains.codeWithMe.model.VirtualFileExtraDataHolder
import com.jetbrains.codeWithMe.model.getVirtualFilesExtrasModel
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.threading.SingleThreadScheduler
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.document.BackendDocumentHostListener
import com.jetbrains.rdserver.vfs.BackendVirtualFileExtrasSynchronizer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class BackendVirtualFileExtrasSynchronizerTest {
  /**
   * Each getValue call increments count before building the map, so the payload carries the call
   * count; being an object, count is shared by every use in the same JVM.
   */
  private object Lines : VirtualFileCustomDataProvider<Map<String, Int>> {
    var count = 0
    override val id = "lines"
    override fun getValue(project: Project, file: VirtualFile) = mapOf("lines" to ++count)
  }

  @Test
  fun `binding and sync state changes of the file send its data to the client`() {
    val project = testProject()
    val session = clientSession(project, "guest", controller = false)
    val lifetime = LifetimeDefinition()
    // The protocol runs on its own single-thread scheduler tied to `lifetime`, which is terminated
    // at the end.
    session.appSession.protocol = Protocol("test", SingleThreadScheduler(lifetime, "test"), lifetime)
    val sent = LinkedBlockingQueue<VirtualFileExtraDataHolder>()
    // Subscribed before any sync starts, so the first send cannot be missed.
    getVirtualFilesExtrasModel(session.appSession.protocol).sendExtraData.advise(lifetime) { sent.add(it) }
    val file = LocalFileSystem.getInstance().findFileByPath(project.basePath + "/src/A.txt")!!
    val other = LocalFileSystem.getInstance().findFileByPath(project.basePath + "/src")!!
    val scope = CoroutineScope(Dispatchers.Default)

    BackendVirtualFileExtrasSynchronizer(session, scope).syncFile(file, Lines)
    // A value of 1 shows getValue ran once for this send.
    assertEquals("""{"lines":1}""", sent.poll(5, TimeUnit.SECONDS)!!.json)

    Thread.sleep(200)
    // Published for the src folder first and then for the file; only the file's change is expected
    // to yield data.
    project.messageBus.syncPublisher(BackendDocumentHostListener.TOPIC).documentSyncStateChanged(other, true)
    project.messageBus.syncPublisher(BackendDocumentHostListener.TOPIC).documentSyncStateChanged(file, true)
    // The second computed value, 2, belongs to the file's sync-state change.
    assertEquals("""{"lines":2}""", sent.poll(5, TimeUnit.SECONDS)!!.json)

    // A bare document for the binding event below, which binds it to `file`.
    val document = object : Document {
      override fun getText(): CharSequence = ""
      override fun getModificationStamp(): Long = 0
    }
    ApplicationManager.getApplication().messageBus.syncPublisher(FileDocumentBindingListener.TOPIC).fileDocumentBindingChanged(document, null, file)
    val holder = sent.poll(5, TimeUnit.SECONDS)!!
    assertEquals("lines", holder.providerId)
    assertEquals(file.url, holder.fileId.url)
    // Three sends in all: nothing more may arrive within 300 ms.
    assertNull(sent.poll(300, TimeUnit.MILLISECONDS))
    // The scope is cancelled before the lifetime ends, so no synchronizer work is still running on
    // it when the protocol stops.
    scope.cancel()
    lifetime.terminate()
  }
}
