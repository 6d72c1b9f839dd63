/*
 * Moves files between the two sides of a FileTransmissionModel, in either direction. Callers first
 * register a send or a receive keyed by a FileTransmissionRequest in one of two concurrent maps.
 * The init block watches the model's sessions map. When a session for a registered request
 * appears, it removes that entry and hands it to a send or receive handler. The handler uses the
 * chunk-and-ack scheme or the windowed experimental scheme, whichever mode is set at that moment.
 * Every transfer reports through a CompletableFuture that completes on success and fails on an
 * error or when the session's lifetime ends.
 */
package com.jetbrains.rd.platform.codeWithMe.diagnostics

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.remoteDev.util.onTerminationOrNowSafe
import com.jetbrains.rd.framework.protocolOrThrow
import com.jetbrains.rd.ide.model.FileTransmissionChunk
import com.jetbrains.rd.ide.model.FileTransmissionModel
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.ide.model.FileTransmissionSession
import com.jetbrains.rd.platform.protocol.asRdDispatcher
import com.jetbrains.rd.util.`catch`
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ExecutionOrder
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rd.util.threading.asRdScheduler
import com.jetbrains.rdserver.clipboard.sanitiseRemoteFileNameSegment
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities
import kotlinx.coroutines.future.await

/*
 * Transfers files in both directions over the sessions of a [FileTransmissionModel].
 * A transfer is registered first and is started once a session for its request appears.
 */
class FileTransmissionHandler(private val lifetime: Lifetime, private val transmissionModel: FileTransmissionModel) : FileTransmission {
  // Transfers waiting for a session to be opened for their request.
  private val filesToReceive: ConcurrentHashMap<FileTransmissionRequest, CompletableFuture<File>> = ConcurrentHashMap()
  /**
   * Pairs each file to send with the future returned to the caller. The entry is removed when its
   * session appears, so one registration serves at most one session.
   */
  private val filesToSend: ConcurrentHashMap<FileTransmissionRequest, Pair<File, CompletableFuture<Unit>>> = ConcurrentHashMap()

  /**
   * Evaluated when each session arrives, not once per handler; an unset value counts as off.
   */
  private val isExperimentalMode
    get() = transmissionModel.experimentalMode.valueOrNull == true

  /**
   * Buffer size for the classic send, in bytes. It defaults to 512 KB and is clamped to 1..1024
   * KB; for example 2000 gives 1048576 bytes and 0 gives 1024 bytes.
   */
  private val chunkSize
    get() = ((transmissionModel.chunkSizeKB.valueOrNull ?: 512).coerceIn(1, 1024)) * 1024

  /**
   * Read size for each experimental packet; the default of 16 gives 16384 bytes, and the clamp
   * keeps it within 1..1024 KB.
   */
  private val packetSize: Int
    get() = ((transmissionModel.packetSizeKB.valueOrNull ?: 16).coerceIn(1, 1024)) * 1024
  /**
   * Largest number of unacknowledged bytes the experimental sender allows in flight. It defaults
   * to 1048576 bytes and is clamped to 128..16384 KB; it is a Long so it compares directly with
   * the Long byte counters.
   */
  private val ackSize: Long
    get() = ((transmissionModel.ackSizeKB.valueOrNull ?: 1024).coerceIn(128, 16 * 1024)) * 1024L

  /**
   * Single worker with an unbounded queue whose thread may exit after a minute idle. Tasks
   * therefore run one at a time in submission order, which keeps packet reads and chunk writes
   * ordered. It is only created on first use by the experimental handlers.
   */
  private val ioScheduler: IScheduler by lazy {
    ThreadPoolExecutor(0, 1,
                       1L, TimeUnit.MINUTES,
                       LinkedBlockingQueue<Runnable>()).asRdScheduler(ExecutionOrder.Sequential)
  }

  init {
    // Runs for each session entry the map holds under lifetime; sessionLt ends when that entry is
    // removed or lifetime ends, which is what stops the handlers below.
    transmissionModel.sessions.view(lifetime) { sessionLt, request, session ->
      val onFileReceived = filesToReceive.remove(request)
      if (onFileReceived != null) {
        if (isExperimentalMode) {
          handleReceiveExperimental(sessionLt, session, request, onFileReceived)
        }
        else {
          handleReceive(sessionLt, session, request, onFileReceived)
        }
        return@view
      }

      val toSend = filesToSend.remove(request)
      if (toSend != null) {
        val (file, onFileSent) = toSend
        if (isExperimentalMode) {
          handleSendExperimental(sessionLt, session, file, onFileSent)
        }
        else {
          handleSend(sessionLt, session, request, file, onFileSent)
        }
        return@view
      }

      // Neither map knew the request: only an error naming the request's name and uuid is logged,
      // and the session is left in the map.
      LOG.error(decodeString(2005895280 - 20972, -2005895280 + 15673, 136818189093109L.toInt()) + request.name +
                decodeString(2005895280 - 20969, 2005895280 - 34663, 136818189093109L.toInt()) + request.uuid)
    }
  }

  /**
   * Sends [fileToSend] through an existing [session] chunk by chunk.
   * The next chunk is sent each time the other side fires [ack()][FileTransmissionSession.ack].
   */
  private fun handleSend(
    sessionLt: Lifetime,
    session: FileTransmissionSession,
    request: FileTransmissionRequest,
    fileToSend: File,
    onFileSent: CompletableFuture<Unit>,
  ) {
    // Reports the failure to the other side through an error chunk and fails the future.
    fun <R> catchAndTerminateSession(block: () -> R, closeStream: () -> Unit): R? {
      // Any Throwable is caught here. An error chunk with eof set and the exception class and
      // message is sent, so the receiving side fails its future and deletes its temp file.
      return try {
        block()
      }
      catch (e: Throwable) {
        // The stream is closed before the error goes out, so the file handle is released even if
        // firing the chunk throws.
        closeStream()
        session.chunk.fire(FileTransmissionChunk(ByteArray(0), true,
                                                 e.javaClass.name +
                                                 decodeString(1545315300 - 9746, 1545315300 - 28988, 92712709325729L.toInt()) +
                                                 e.message))
        onFileSent.completeExceptionally(e)
        null
      }
    }

    // Returns true while there may be more data to send.
    fun sendNext(stream: FileInputStream, buffer: ByteArray): Boolean {
      // Each call reads one buffer. When read returns -1 it fires an eof chunk with no error,
      // closes the stream and completes the future, then returns false; a read failure also yields
      // false via the null result.
      return catchAndTerminateSession({
        val read = stream.read(buffer)
        if (read < 0) {
          session.chunk.fire(FileTransmissionChunk(ByteArray(0), true, null))
          `catch` { stream.close() }
          onFileSent.complete(Unit)
          false
        }
        else {
          // The buffer is reused for the next read, so the chunk gets a copy trimmed to exactly
          // the bytes read.
          session.chunk.fire(FileTransmissionChunk(buffer.copyOf(read), false, null))
          true
        }
      }, { `catch` { stream.close() } }) ?: false
    }

    // The open stream is tied to sessionLt so it closes when the session ends. If opening fails,
    // an error chunk is sent and the method returns with nothing to close.
    val stream: FileInputStream = catchAndTerminateSession(
      { FileInputStream(fileToSend).also { sessionLt.onTermination(it) } },
      {}) ?: return
    val buffer = ByteArray(chunkSize)

    // The first chunk goes out at once and each ack triggers the next one. An empty file finishes
    // on this first call, so no ack subscription is made.
    if (sendNext(stream, buffer)) {
      session.ack.advise(sessionLt) {
        sendNext(stream, buffer)
      }
    }
    // Completes the future with CancellationException when the session ends. After a normal
    // completion this has no effect, because a CompletableFuture keeps its first outcome.
    sessionLt.onTermination {
      LOG.debug(decodeString(-847629690 - 16526, 847629690 + 35611, 111260280131504L.toInt()) + request +
                decodeString(-847629690 - 16525, 847629690 + 22199, 111260280131504L.toInt()) + fileToSend)
      onFileSent.completeExceptionally(CancellationException())
    }
  }

  /**
   * Receives a file from the other side through an existing [session] into a temporary file.
   * See [handleSend] for the transmission method.
   */
  private fun handleReceive(
    sessionLt: Lifetime,
    session: FileTransmissionSession,
    request: FileTransmissionRequest,
    onFileReceived: CompletableFuture<File>,
  ) {
    // The temp file's prefix comes from the sanitised request name, so remote names cannot shape
    // the local path directly.
    val tempFile = FileUtil.createTempFile(sanitiseFileName(request.name),
                                           decodeString(106559910 - 35486, 106559910 - 50753, 134535662080354L.toInt()),
                                           true)
    val stream = FileOutputStream(tempFile)

    // Chunks are handled on the protocol's background scheduler, keeping disk writes off the
    // protocol thread. Every chunk's bytes are written, including those of the eof chunk.
    session.chunk.adviseOn(sessionLt, session.protocolOrThrow.scheduler.asRdDispatcher.backgroundScheduler) { chunk ->
      stream.write(chunk.bytes)
      if (chunk.eof) {
        val error = chunk.error
        LOG.debug(decodeString(1260238050 + 29740, 1260238050 + 49994, 60225291704133L.toInt()) + error)
        if (error != null) {
          // On a reported error the partial temp file is deleted off the current thread and the
          // future fails with the sender's error text.
          CompletableFuture.runAsync { `catch` { tempFile.delete() } }
          onFileReceived.completeExceptionally(
            IllegalStateException(decodeString(1260238050 + 29735, -1260238050 - 44902, 60225291704133L.toInt()) + error))
        }
        else {
          onFileReceived.complete(tempFile)
        }
        // Removing the session ends sessionLt. That runs the termination handler below, which is
        // the only place this stream is closed. Its cancellation is then ignored because the
        // future is already complete.
        transmissionModel.protocolOrThrow.scheduler.invokeOrQueue {
          transmissionModel.sessions.remove(request)
        }
      }
      else {
        // Each non-final chunk is acknowledged, which makes handleSend on the other side read and
        // send its next buffer.
        session.ack.fire(Unit)
      }
    }

    // Covers every way the session can end: it closes the stream and cancels a transfer that has
    // not finished.
    sessionLt.onTerminationOrNowSafe {
      LOG.debug(decodeString(1756206930 + 61939, -1756338000 + 43504, 23748630476552L.toInt()) + request)
      `catch` { stream.close() }
      onFileReceived.completeExceptionally(CancellationException())
    }
  }

  // Registers [file] to be sent once a session for [request] is opened.
  override fun sendFileAsync(file: File, request: FileTransmissionRequest): CompletableFuture<Unit> {
    LOG.info(decodeString(88210110 + 46566, -88210110 - 63710, 57350786567882L.toInt()) + request.name + " " + request.uuid +
             decodeString(88210110 + 46567, -88210110 - 46572, 57350786567882L.toInt()) + file +
             decodeString(88210110 + 46572, 88210110 + 43367, 57350786567882L.toInt()))

    // handleAsync is only used to log the outcome; the caller gets sendFuture itself and so sees
    // the raw result or exception.
    val sendFuture = CompletableFuture<Unit>()
    sendFuture.handleAsync { _, exception ->
      if (exception != null) {
        LOG.warn(decodeString(-955238160 + 26290, -955238160 + 21087, 65359857115628L.toInt()) + request.name + " " + request.uuid +
                 decodeString(-955238160 + 26291, -955238160 + 24458, 65359857115628L.toInt()) + exception.message, exception)
      }
      else {
        LOG.info(decodeString(-955238160 + 26300, 955238160 - 41305, 65359857115628L.toInt()) + request.name + " " + request.uuid +
                 decodeString(-955238160 + 26301, 955238160 - 41197, 65359857115628L.toInt()))
      }
    }

    // A second registration for an equal request replaces the earlier pending entry.
    filesToSend[request] = Pair(file, sendFuture)
    return sendFuture
  }

  // Registers a pending receive for [request] and opens a session for it.
  override fun receiveFileAsync(request: FileTransmissionRequest): CompletableFuture<File> {
    LOG.info(decodeString(978437550 + 27044, 978437550 + 25841, 56110431228208L.toInt()) + request.name +
             decodeString(978437550 + 27045, 978437550 + 26437, 56110431228208L.toInt()))

    val receiveFuture = CompletableFuture<File>()
    receiveFuture.handleAsync { _, exception ->
      if (exception != null) {
        LOG.warn(decodeString(-1321316670 + 18082, -1321316670 + 19509, 78781263833894L.toInt()) + request.name + " " + request.uuid +
                 decodeString(-1321316670 + 18083, -1321316670 + 31839, 78781263833894L.toInt()) + exception.message, exception)
      }
      else {
        LOG.info(decodeString(-1321316670 + 18080, 1321316670 - 41361, 78781263833894L.toInt()) + request.name + " " + request.uuid)
      }
    }

    // The map entry and the new session are added in one queued step on the protocol scheduler.
    // This way the future is already registered when the sessions view sees the session.
    transmissionModel.protocolOrThrow.scheduler.invokeOrQueue {
      filesToReceive[request] = receiveFuture
      transmissionModel.sessions[request] = FileTransmissionSession()
    }

    return receiveFuture
  }

  /**
   * Awaiting throws CancellationException both when the coroutine is cancelled and when the
   * session ends first. In either case the session and the pending entry are removed and null is
   * returned.
   */
  suspend fun receiveFileAsyncCancellable(request: FileTransmissionRequest): File? {
    return try {
      receiveFileAsync(request).await()
    } catch (cancellation: CancellationException) {
      cleanUpTransmissionMetadata(request)
      null
    }
  }

  /**
   * Asks the other side for the file at [remoteFileSystemIndependentPath] and waits until it is received.
   * Returns null if no transmission was started or the transfer failed.
   */
  override suspend fun fetchFile(remoteFileSystemIndependentPath: String): File? {
    // Asks the other side to start a transfer for the path; a null answer means no request was
    // issued.
    val request = transmissionModel.fetchFile.startSuspending(lifetime, remoteFileSystemIndependentPath)
    if (request == null) {
      LOG.warn(
        decodeString(720229650 + 6825, -720229650 + 10358, 3196175880641L.toInt()) + remoteFileSystemIndependentPath +
        decodeString(720229650 + 6824, -720229650 + 18626, 3196175880641L.toInt()))
      return null
    }

    // Any failure, cancellation included, becomes null through getOrNull. Both outcomes call
    // cleanUpTransmissionMetadata, which removes the session and so ends its lifetime.
    return runCatching { receiveFileAsync(request).await() }
      .onFailure {
        LOG.debug(
          decodeString(720229650 + 6805, 720229650 - 9519, 3196175880641L.toInt()) + remoteFileSystemIndependentPath, it)
        cleanUpTransmissionMetadata(request)
      }
      .onSuccess {
        LOG.debug(
          decodeString(720229650 + 6823, 720229650 - 8278, 3196175880641L.toInt()) + remoteFileSystemIndependentPath +
          decodeString(720229650 + 6822, 720229650 - 8941, 3196175880641L.toInt()) + it)
        cleanUpTransmissionMetadata(request)
      }
      .getOrNull()
  }

  /**
   * The session removal is queued on the protocol scheduler, while the pending entry is dropped at
   * once; either may already be gone.
   */
  private fun cleanUpTransmissionMetadata(request: FileTransmissionRequest) {
    transmissionModel.protocolOrThrow.scheduler.invokeOrQueue {
      transmissionModel.sessions.remove(request)
    }
    filesToReceive.remove(request)
  }

  private fun handleSendExperimental(
    sessionLt: Lifetime,
    session: FileTransmissionSession,
    fileToSend: File,
    onFileSent: CompletableFuture<Unit>,
  ) {
    // Only IOException is caught. The failure is sent as an empty chunk with an error and eof left
    // false, because the experimental receiver treats any empty chunk as the end.
    fun <R> catchAndTerminateSession(block: () -> R): R? {
      return try {
        block()
      }
      catch (e: IOException) {
        session.chunk.fire(FileTransmissionChunk(ByteArray(0), false, e.toString()))
        onFileSent.completeExceptionally(e)
        null
      }
    }

    // If the file cannot be opened, the error chunk is sent and nothing further is set up.
    val inputStream: FileInputStream = catchAndTerminateSession { FileInputStream(fileToSend) } ?: return
    sessionLt.onTermination(inputStream)
    // Cancels the future when the session ends; a completed future ignores this.
    sessionLt.onTermination { onFileSent.completeExceptionally(CancellationException()) }

    val buffer = ByteArray(packetSize)
    // sentLength is only updated by sendPacket on ioScheduler. ackPending records whether the loop
    // stopped to wait for acknowledgement.
    var sentLength = 0L
    var ackPending = false

    // Sends one packet; an empty chunk marks the end of the file. Returns false once nothing more is to be sent.
    fun sendPacket(): Boolean {
      return catchAndTerminateSession {
        val read = inputStream.read(buffer)
        if (read < 0) {
          // The end of the file is an empty chunk with eof false, matching
          // handleReceiveExperimental's end test.
          session.chunk.fire(FileTransmissionChunk(ByteArray(0), false, null))
          onFileSent.complete(Unit)
          false
        }
        else {
          session.chunk.fire(FileTransmissionChunk(buffer.copyOf(read), false, null))
          sentLength += read
          true
        }
      } ?: false
    }

    // Keeps sending while the amount of unacknowledged bytes stays within the ack size.
    fun sendPacketIfPossible() {
      // Sending pauses once unacknowledged bytes exceed ackSize. For example, with 16384-byte
      // packets and ackSize 1048576, 64 packets leave 1048576 in flight, which is not greater, so
      // a 65th is sent. The 1064960 bytes then in flight pause the loop until ackLength grows.
      ackPending = sentLength - session.ackLength.valueOrDefault(0L) > ackSize
      if (!ackPending) {
        // The read and fire happen on ioScheduler, and the next decision is posted to the Swing
        // event thread. So each round trip sends at most one packet.
        ioScheduler.queue {
          if (sendPacket()) {
            SwingUtilities.invokeLater { sendPacketIfPossible() }
          }
          else {
            // Reached at end of file or after an IOException, since both make sendPacket return
            // false.
            `catch` { inputStream.close() }
          }
        }
      }
    }

    // Resume sending once the other side acknowledges received bytes.
    session.ackLength.advise(sessionLt) {
      // Only a paused loop is restarted. A running loop already reschedules itself, and restarting
      // it here would start a second concurrent loop.
      if (ackPending) {
        sendPacketIfPossible()
      }
    }

    // Starts the loop; with an empty file the first packet is already the end marker.
    sendPacketIfPossible()
  }

  private fun handleReceiveExperimental(
    sessionLt: Lifetime,
    session: FileTransmissionSession,
    request: FileTransmissionRequest,
    onFileReceived: CompletableFuture<File>,
  ) {
    // Queues removal of the session on the protocol scheduler, which ends sessionLt and so closes
    // the stream through the handler registered below.
    fun terminateSession() {
      transmissionModel.protocolOrThrow.scheduler.queue {
        transmissionModel.sessions.remove(request)
      }
    }

    // Turns an IOException into removal of the session and a failed future. The null result makes
    // each caller's ?.let skip the remaining work.
    fun <R> catchAndReportFailure(block: () -> R): R? {
      return try {
        block()
      }
      catch (e: IOException) {
        terminateSession()
        onFileReceived.completeExceptionally(e)
        null
      }
    }

    // Neither the temp file nor the stream is created until the session exists; a failure in
    // either ends the session before any chunk is handled.
    val file: File = catchAndReportFailure {
      FileUtil.createTempFile(sanitiseFileName(request.name), decodeString(59898990 - 4901, 59898990 - 11070, 44113668970255L.toInt()), true)
    } ?: return

    val stream = catchAndReportFailure {
      FileOutputStream(file)
    } ?: return
    // Closes the stream when the session ends and cancels a transfer that has not completed.
    sessionLt.onTerminationOrNowSafe {
      `catch` { stream.close() }
      onFileReceived.completeExceptionally(CancellationException())
    }

    var bytesWritten = 0L

    // Chunks are processed on the single ioScheduler thread, so writes happen in arrival order.
    session.chunk.adviseOn(sessionLt, ioScheduler) { chunk ->
      val bytes = chunk.bytes
      // An empty chunk marks the end of the transfer.
      if (bytes.isEmpty()) {
        // The stream is closed before the future completes, so the caller gets a file with no open
        // writer. If close fails, the IOException is reported instead of the result.
        catchAndReportFailure { stream.close() }?.let {
          terminateSession()
          val error = chunk.error
          if (error == null) {
            onFileReceived.complete(file)
          }
          else {
            `catch` { file.delete() }
            onFileReceived.completeExceptionally(
              IllegalStateException(decodeString(680515440 - 42560, -680515440 + 25032, 78173380235112L.toInt()) + error))
          }
        }
      }
      else {
        catchAndReportFailure { stream.write(bytes) }?.let {
          // bytesWritten counts only bytes that were written without error.
          bytesWritten += bytes.size
          // Acknowledge once half of the ack window has been written since the last acknowledgement.
          if (bytesWritten - session.ackLength.valueOrDefault(0L) >= ackSize / 2) {
            // Setting ackLength lets the sender resume. For example, with ackSize 1048576 the
            // threshold is 524288, so after 32 packets of 16384 bytes ackLength becomes 524288.
            session.ackLength.set(bytesWritten)
          }
        }
      }
    }
  }

  /**
   * Sanitises the base name and the extension separately and joins the two results with no
   * separator; the result is only used as a temp-file prefix.
   */
  private fun sanitiseFileName(receivedFileName: String): String {
    val nameWithoutExtension = FileUtilRt.getNameWithoutExtension(receivedFileName)
    val extension = FileUtilRt.getExtension(receivedFileName)
    return sanitiseRemoteFileNameSegment(nameWithoutExtension) + sanitiseRemoteFileNameSegment(extension)
  }

  /**
   * Holds text used in log and error messages. The encoded table is filled once when the class is
   * initialised, and decodeString turns entries into strings on demand, caching each result.
   */
  companion object {
    private val encodedStrings = arrayOfNulls<String>(49)
    private val decodedStrings = arrayOfNulls<String>(49)

    init {
      val count = unpackStrings("", 8, 110, 0)
      unpackStrings("", 5, 61, count)
    }

    // Splits a block into length-prefixed segments, unmasks each and stores it starting at [start].
    private fun unpackStrings(data: String, firstLength: Int, key: Int, start: Int): Int {
      var count = start
      var segmentLength = firstLength
      var position = -1
      while (true) {
        // Moves past the length character that precedes every segment after the first.
        position++
        val chars = data.substring(position, position + segmentLength).toCharArray()
        for (j in chars.indices) {
          // The mask combines key with a shift that repeats every seven characters of a segment.
          val shift = when (j % 7) {
            0 -> 11
            1, 2 -> 74
            3 -> 50
            4, 5 -> 42
            else -> 48
          }
          chars[j] = (chars[j].code xor (key xor shift)).toChar()
        }
        encodedStrings[count++] = String(chars).intern()
        position += segmentLength
        if (position >= data.length) {
          return count
        }
        // The character right after a segment gives the next segment's length.
        segmentLength = data[position].code
      }
    }

    private fun decodeString(id: Int, key: Int, salt: Int): String {
      // The table index comes from id, salt and a fixed constant, reduced to 16 bits; it must land
      // inside the 49-entry tables.
      val index = (id xor salt xor 0x7e68) and 0xffff
      decodedStrings[index]?.let { return it }

      val chars = encodedStrings[index]!!.toCharArray()
      // A fixed lookup on the low byte of the first encoded character picks an offset used to
      // derive both starting keys.
      val offset = when (chars[0].code and 0xff) {
        0 -> 88; 1 -> 25; 2 -> 202; 3 -> 114; 4 -> 73; 5 -> 78; 6 -> 253; 7 -> 85
        8 -> 154; 9 -> 142; 10 -> 220; 11 -> 229; 12 -> 86; 13 -> 136; 14 -> 40; 15 -> 155
        16 -> 99; 17 -> 138; 18 -> 149; 19 -> 122; 20 -> 77; 21 -> 94; 22 -> 243; 23 -> 124
        24 -> 240; 25 -> 53; 26 -> 143; 27 -> 159; 28 -> 20; 29 -> 210; 30 -> 242; 31 -> 6
        32 -> 113; 33 -> 27; 34 -> 168; 35 -> 97; 36 -> 217; 37 -> 46; 38 -> 128; 39 -> 245
        40 -> 96; 41 -> 84; 42 -> 21; 43 -> 141; 44 -> 230; 45 -> 251; 46 -> 38; 47 -> 241
        48 -> 55; 49 -> 36; 50 -> 178; 51 -> 15; 52 -> 2; 53 -> 115; 54 -> 100; 55 -> 83
        56 -> 216; 57 -> 33; 58 -> 206; 59 -> 75; 60 -> 153; 61 -> 69; 62 -> 238; 63 -> 104
        64 -> 195; 65 -> 194; 66 -> 188; 67 -> 110; 68 -> 105; 69 -> 111; 70 -> 3; 71 -> 146
        72 -> 24; 73 -> 90; 74 -> 201; 75 -> 248; 76 -> 156; 77 -> 140; 78 -> 56; 79 -> 212
        80 -> 255; 81 -> 80; 82 -> 28; 83 -> 221; 84 -> 19; 85 -> 162; 86 -> 39; 87 -> 31
        88 -> 163; 89 -> 92; 90 -> 107; 91 -> 209; 92 -> 44; 93 -> 205; 94 -> 225; 95 -> 179
        96 -> 186; 97 -> 118; 98 -> 208; 99 -> 61; 100 -> 91; 101 -> 144; 102 -> 237; 103 -> 213
        104 -> 137; 105 -> 10; 106 -> 79; 107 -> 9; 108 -> 207; 109 -> 234; 110 -> 223; 111 -> 134
        112 -> 22; 113 -> 48; 114 -> 0; 115 -> 26; 116 -> 184; 117 -> 109; 118 -> 102; 119 -> 204
        120 -> 18; 121 -> 43; 122 -> 112; 123 -> 127; 124 -> 160; 125 -> 182; 126 -> 197; 127 -> 70
        128 -> 232; 129 -> 167; 130 -> 116; 131 -> 219; 132 -> 76; 133 -> 57; 134 -> 67; 135 -> 174
        136 -> 98; 137 -> 23; 138 -> 157; 139 -> 185; 140 -> 190; 141 -> 250; 142 -> 72; 143 -> 151
        144 -> 177; 145 -> 139; 146 -> 82; 147 -> 32; 148 -> 59; 149 -> 218; 150 -> 125; 151 -> 68
        152 -> 52; 153 -> 119; 154 -> 172; 155 -> 120; 156 -> 247; 157 -> 173; 158 -> 87; 159 -> 81
        160 -> 132; 161 -> 176; 162 -> 11; 163 -> 29; 164 -> 180; 165 -> 133; 166 -> 148; 167 -> 135
        168 -> 131; 169 -> 170; 170 -> 183; 171 -> 103; 172 -> 244; 173 -> 49; 174 -> 63; 175 -> 42
        176 -> 66; 177 -> 175; 178 -> 226; 179 -> 45; 180 -> 165; 181 -> 200; 182 -> 249; 183 -> 1
        184 -> 192; 185 -> 252; 186 -> 14; 187 -> 64; 188 -> 147; 189 -> 235; 190 -> 54; 191 -> 191
        192 -> 215; 193 -> 171; 194 -> 189; 195 -> 152; 196 -> 51; 197 -> 227; 198 -> 17; 199 -> 233
        200 -> 37; 201 -> 193; 202 -> 228; 203 -> 35; 204 -> 95; 205 -> 203; 206 -> 199; 207 -> 222
        208 -> 89; 209 -> 123; 210 -> 198; 211 -> 62; 212 -> 12; 213 -> 254; 214 -> 71; 215 -> 108
        216 -> 166; 217 -> 60; 218 -> 145; 219 -> 126; 220 -> 74; 221 -> 158; 222 -> 130; 223 -> 164
        224 -> 13; 225 -> 187; 226 -> 196; 227 -> 121; 228 -> 211; 229 -> 65; 230 -> 150; 231 -> 214
        232 -> 4; 233 -> 101; 234 -> 161; 235 -> 246; 236 -> 106; 237 -> 47; 238 -> 41; 239 -> 7
        240 -> 224; 241 -> 93; 242 -> 8; 243 -> 58; 244 -> 169; 245 -> 117; 246 -> 30; 247 -> 231
        248 -> 181; 249 -> 239; 250 -> 129; 251 -> 50; 252 -> 16; 253 -> 236; 254 -> 34
        else -> 5
      }

      // The even and odd keys come from the low and second bytes of key xor salt, minus the
      // offset, wrapped into 0..255.
      val mixed = key xor salt
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // Each key is rotated right by three bits within a byte and mixed with the character
          // just produced, so every character depends on the ones before it of the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }

      // The result is cached, so later calls mapping to the same index return it without
      // recomputing.
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }
  }
}

/**
 * Logger shared by the class and its companion.
 */
private val LOG = logger<FileTransmissionHandler>()
