/*
 * Bridges each connection of a forwarded port to a TCP socket on the local loopback address. For
 * every connection that appears in the port's connection list, a daemon thread opens the socket
 * and wires the connection's shutdown and data signals to socket operations. It then fires ready
 * and blocks reading the socket, sending each chunk to the other side as a toServerSocket event
 * until end of stream, an error, a timeout or the end of the connection's lifetime. Protocol
 * callbacks for all connections of one port share a single-thread scheduler. Bytes in each
 * direction go to two telemetry counters, and all log and metric text comes from a lazily decoded
 * string table in the companion.
 */
package com.jetbrains.rd.platform.codeWithMe.portForwarding.socket

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.remoteDev.tracing.RDCT
import com.jetbrains.codeWithMe.model.DebugTrafficInfo
import com.jetbrains.codeWithMe.model.RdConnection
import com.jetbrains.codeWithMe.model.RdForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.readable
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.setScheduler
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.threading.SingleThreadScheduler

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException

import kotlin.concurrent.thread

/**
 * The lifetime bounds every subscription and the shared scheduler; rdPort supplies the port
 * number, its state and the reactive connection list.
 */
internal class SocketWrapperForPort(private val lifetime: Lifetime, private val rdPort: RdForwardedPort) {

  companion object {
    // Per-character masks used when unpacking the encoded string table
    private val CHUNK_MASKS = intArrayOf(26, 38, 126, 14, 46, 53, 110)

    // Key shift selected by the first character of an encoded entry
    private val KEY_SHIFTS = intArrayOf(
      58, 74, 72, 47, 217, 166, 65, 214, 180, 105, 163, 43, 226, 27, 233, 246,
      22, 133, 9, 16, 169, 247, 23, 120, 190, 115, 175, 76, 5, 236, 187, 8,
      6, 59, 69, 153, 151, 230, 35, 60, 48, 119, 193, 207, 156, 176, 168, 33,
      147, 3, 18, 220, 75, 89, 173, 124, 73, 184, 143, 159, 241, 77, 92, 25,
      195, 114, 94, 144, 213, 215, 179, 21, 57, 223, 202, 126, 181, 84, 251, 67,
      100, 29, 174, 118, 51, 99, 134, 197, 4, 0, 68, 130, 80, 232, 171, 56,
      95, 141, 160, 116, 224, 20, 186, 238, 61, 235, 91, 2, 121, 242, 128, 64,
      87, 81, 142, 31, 148, 206, 70, 113, 203, 96, 194, 111, 50, 145, 219, 110,
      83, 127, 82, 216, 11, 222, 139, 209, 85, 177, 30, 229, 103, 253, 231, 117,
      201, 63, 132, 218, 227, 135, 192, 24, 79, 122, 34, 205, 88, 15, 12, 137,
      170, 37, 167, 225, 36, 221, 131, 150, 45, 41, 185, 200, 244, 42, 14, 78,
      53, 98, 152, 243, 54, 19, 254, 239, 71, 164, 198, 154, 40, 196, 26, 204,
      10, 211, 140, 32, 109, 123, 101, 112, 208, 108, 172, 162, 102, 138, 245, 252,
      158, 93, 240, 66, 228, 182, 189, 210, 155, 17, 44, 129, 146, 104, 7, 1,
      188, 178, 106, 52, 199, 183, 49, 248, 62, 234, 28, 46, 237, 165, 255, 90,
      161, 13, 157, 55, 107, 191, 212, 250, 86, 125, 249, 149, 38, 39, 136, 97
    )

    /**
     * Raw table entries, indexed in the same way as decodedStrings.
     */
    private val encodedStrings: Array<String?>
    /**
     * Lazily filled cache of the same size as encodedStrings; an entry is computed once and then
     * returned on later calls.
     */
    private val decodedStrings: Array<String?>

    init {
      val strings = arrayOfNulls<String>(56)
      var count = 0
      var blob = ""
      var length = blob.length
      var chunkLength = 8
      var position = -1
      var key = 86
      var lastBlob = false
      while (true) {
        position++
        strings[count++] = decodeChunk(blob.substring(position, position + chunkLength), key)
        position += chunkLength
        if (position < length) {
          chunkLength = blob[position].code
          continue
        }
        if (lastBlob) break
        blob = ""
        length = blob.length
        chunkLength = 50
        position = -1
        key = 105
        lastBlob = true
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(56)
    }

    private val logger: Logger = logger<Companion>()

    /**
     * XORs each character with the key combined with a mask that cycles through the seven
     * CHUNK_MASKS, then interns the result; the do-while touches chars[0] before checking the
     * size, so the chunk must not be empty.
     */
    private fun decodeChunk(chunk: String, key: Int): String {
      val chars = chunk.toCharArray()
      var i = 0
      do {
        chars[i] = (chars[i].code xor (key xor CHUNK_MASKS[i % 7])).toChar()
        i++
      } while (i < chars.size)
      return String(chars).intern()
    }

    // Decodes an entry of the encoded string table on first use and caches it
    private fun decodeString(id: Int, key: Int, seed: Int): String {
      // The table slot is id xor seed xor a constant, kept to its low 16 bits; the result must
      // fall inside the 56 slots or the array access throws.
      val index = (id xor seed xor 0xffffd4c3.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The low byte of the entry's first character selects the shift subtracted from both
        // per-parity keys.
        val shift = KEY_SHIFTS[chars[0].code and 0xff]
        val mixed = key xor seed
        // The low byte of key xor seed gives the key for even positions and the next byte the key
        // for odd positions, each wrapped into 0..255; for example a low byte of 10 with a shift
        // of 58 gives -48, wrapped to 208.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        // Even and odd positions use separate running keys; after each character its key is
        // rotated right by three bits within a byte and XORed with the decoded character, so each
        // output depends on the earlier characters of the same parity.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }

  private val meter = TelemetryManager.getMeter(RDCT)

  /**
   * Counts bytes read from the local socket and passed on to the other side.
   */
  private val sentBytesCounter = meter
    .counterBuilder(decodeString(1383443850 - 24976, -1383443850 - -20947, 110285725499L.toInt()))
    .setUnit(decodeString(1383443850 - 24975, 1383443850 - 28072, 110285725499L.toInt()))
    .build()

  /**
   * Counts bytes that arrive through toDestinationSocket and are written to the local socket.
   */
  private val receivedBytesCounter = meter
    .counterBuilder(decodeString(1383443850 - 24974, -1383443850 - -12061, 110285725499L.toInt()))
    .setUnit(decodeString(1383443850 - 24973, 1383443850 - 27277, 110285725499L.toInt()))
    .build()

  init {
    // Shared by the decode calls in this block; each lambda below declares its own seed that
    // shadows it.
    val seed = 110285725499L.toInt()
    logger.info(decodeString(1383443850 - 24972, 1383443850 - 35324, seed) + rdPort.portNumber)

    // Logs every change of the port's state for as long as the wrapper's lifetime lasts.
    rdPort.rdPortState.advise(lifetime) {
      val seed = 80052284146376L.toInt()
      logger.debug { decodeString(1611243510 + 30259, 1611243510 + 37294, seed) + rdPort.rdPortState.valueOrNull?.readable() }
    }

    // One scheduler per port, shared by all its connections and ended with the wrapper's lifetime;
    // its thread name includes the port number.
    val incomingSignalsScheduler = SingleThreadScheduler(lifetime, "${decodeString(1383443850 - 24971, 1383443850 - 24570, seed)}${rdPort.portNumber}")

    // Runs once for each connection added, with a lifetime that ends when that connection is
    // removed or the outer lifetime ends.
    rdPort.connections.view(lifetime) { connectionLifetime: Lifetime, _, rdConnection: RdConnection ->
      val seed = 68711051064746L.toInt()
      logger.debug {
        decodeString(-164230710 - 26748, -164230710 - 29222, seed) + rdConnection.connectionId +
        decodeString(-164230710 - 26761, 164230710 + 24572, seed) + rdConnection.clientInitiatedPortNumber
      }

      // One thread per connection, because monitorConnection blocks on socket reads until the
      // connection finishes; it is a daemon so a stuck read does not keep the JVM alive.
      thread(isDaemon = true, name = decodeString(-164230710 - 26762, -164230710 - 5128, seed) + rdPort.portNumber +
                                     decodeString(-164230710 - 26699, 164230710 + 14775, seed) + rdConnection.connectionId) {
        val seed = 17356442223653L.toInt()
        logger.info(decodeString(-479454060 + 62513, -479454060 + 63348, seed) + rdConnection.connectionId)
        monitorConnection(connectionLifetime, rdPort, rdConnection, incomingSignalsScheduler)
      }

      connectionLifetime.onTermination {
        val seed = 84655437034081L.toInt()
        logger.debug { decodeString(-1631559360 - 64186, 1631559360 + 65478, seed) + rdConnection.connectionId }
      }
    }
  }

  /**
   * Runs on the connection's own thread. The order is: connect, subscribe to every protocol
   * signal, fire ready, pump socket data, then signal shutdown and close.
   */
  private fun monitorConnection(lifetime: Lifetime, port: RdForwardedPort, rdConnection: RdConnection, scheduler: IScheduler) {
    val seed = 50210844735699L.toInt()
    val portNumber = port.portNumber
    // The scheduler is attached before any of the advise calls below.
    rdConnection.setScheduler(scheduler)

    val connectionId = rdConnection.connectionId
    // If the connection fails, both shutdown signals tell the other side that neither direction
    // will carry data, and ready is never fired.
    val socket = try {
      Socket(InetAddress.getLoopbackAddress(), portNumber)
    } catch (ex: IOException) {
      logger.warn(decodeString(1617928080 + 3208, 1617928080 + 7017, seed) + portNumber +
                  decodeString(1617928080 + 3209, -1617928080 - 11211, seed) + connectionId, ex)
      rdConnection.destinationSocketInputShutdown.fire(Unit)
      rdConnection.destinationSocketOutputShutdown.fire(Unit)
      return
    }
    // Closing the socket when the connection's lifetime ends also ends a read that is blocked in
    // the loop below, because it then throws a SocketException.
    lifetime.onTermination(socket)

    logger.debug {
      decodeString(1617928080 + 3210, 1617928080 + 18490, seed) + portNumber +
      decodeString(1617928080 + 3211, -1617928080 - 9485, seed) + connectionId
    }

    // A value of zero or less keeps the socket's default, a read that waits with no limit; a
    // positive timeout ends the connection when it expires and is not retried.
    val soTimeout = Registry.intValue(decodeString(1617928080 + 3212, -1617928080 - 12569, seed))
    if (soTimeout > 0) {
      socket.soTimeout = soTimeout
    }

    // The other side stopped sending, so the socket's output is half-closed; once both halves are
    // shut, the socket is closed fully. Failures are logged and not rethrown.
    rdConnection.acceptedConnectionSocketInputShutdown.advise(lifetime) {
      val seed = 24973205283717L.toInt()
      try {
        logger.debug {
          decodeString(2029487880 + 61541, -2029487880 - 47825, seed) + portNumber +
          decodeString(2029487880 + 61538, -2029487880 - 42743, seed) + connectionId
        }
        socket.shutdownOutput()
        if (socket.isInputShutdown) {
          logger.debug {
            decodeString(2029487880 + 61539, 2029487880 + 44944, seed) + portNumber +
            decodeString(2029487880 + 61536, 2029487880 + 53398, seed) + connectionId
          }
          socket.close()
        }
      } catch (ex: Throwable) {
        logger.warn(decodeString(2029487880 + 61537, 2029487880 + 47873, seed) + portNumber +
                    decodeString(2029487880 + 61536, 2029487880 + 53398, seed) + connectionId, ex)
      }
    }

    // Mirror of the handler above: input is shut here, and the socket is closed only if output was
    // already shut.
    rdConnection.acceptedConnectionSocketOutputShutdown.advise(lifetime) {
      val seed = 40995304104335L.toInt()
      try {
        logger.debug {
          decodeString(158725770 + 16114, -158725770 - 24741, seed) + portNumber +
          decodeString(158725770 + 16088, 158725770 + 7946, seed) + connectionId
        }
        socket.shutdownInput()
        if (socket.isOutputShutdown) {
          logger.debug {
            decodeString(158725770 + 16115, -158725770 - 20555, seed) + portNumber +
            decodeString(158725770 + 16088, 158725770 + 7946, seed) + connectionId
          }
          socket.close()
        }
      } catch (ex: Throwable) {
        logger.warn(decodeString(158725770 + 16116, -158725770 - 9089, seed) + portNumber +
                    decodeString(158725770 + 16088, 158725770 + 7946, seed) + connectionId, ex)
      }
    }

    // Only IOException from the write is handled, by reporting that the destination's output has
    // shut down; other exceptions propagate to the caller of the signal.
    rdConnection.toDestinationSocket.advise(lifetime) { data ->
      val seed = 132678083026582L.toInt()
      try {
        receivedBytesCounter.add(data.bytes.size.toLong())
        if (logger.isTraceEnabled) logger.trace(decodeString(2046658050 + 17503, 2046658050 + 23120, seed) + data.counter +
                                                decodeString(2046658050 + 17502, -2046658050 - 7700, seed) + connectionId)

        socket.getOutputStream().write(data.bytes)
      }
      catch (ex: IOException) {
        logger.debug(decodeString(2046658050 + 17505, 2046658050 + 6020, seed) + portNumber +
                     decodeString(2046658050 + 17529, 2046658050 + 25739, seed) + connectionId, ex)
        rdConnection.destinationSocketOutputShutdown.fire(Unit)
      }
    }

    // Once we have set up callbacks, signal back that we are done
    logger.debug {
      decodeString(1617928080 + 3213, -1617928080 - -7338, seed) + rdConnection.clientInitiatedPortNumber +
      decodeString(1617928080 + 3214, -1617928080 - 11625, seed) + port.rdPortState.valueOrNull?.socketAddress?.port +
      decodeString(1617928080 + 3215, -1617928080 - 7146, seed) + portNumber +
      decodeString(1617928080 + 3184, -1617928080 - 4749, seed) + connectionId
    }

    // Fired only after every handler above is subscribed, so data or shutdown signals sent in
    // response are not missed.
    rdConnection.ready.fire(Unit)

    // Pump the raw TCP data to the other side using blocking I/O
    var counter = 0
    // One 4 MiB buffer is reused for every read; each event carries a copy of only the bytes that
    // were read.
    val buffer = ByteArray(4*1024*1024)
    // The lifetime is checked only between reads; a read that is blocked ends when the socket is
    // closed on termination.
    while (lifetime.isAlive) {
      try {
        logger.trace { decodeString(1617928080 + 3185, -1617928080 - -519, seed) + connectionId }
        val bytesRead = socket.getInputStream().read(buffer)
        // A return of -1 means the peer closed its side. A blocking read into a non-empty buffer
        // is not expected to return 0, so that case is logged as an error and ends the loop.
        when (bytesRead) {
          -1 -> {
            logger.debug { decodeString(1617928080 + 3186, -1617928080 - 793, seed) + connectionId }
            break
          }
          0 -> {
            logger.error(decodeString(1617928080 + 3187, 1617928080 - 5018, seed) + connectionId)
            break
          }

          else -> {
            sentBytesCounter.add(bytesRead.toLong())
          }
        }

        logger.trace {
          decodeString(1617928080 + 3188, 1617928080 + 18753, seed) + counter +
          decodeString(1617928080 + 3189, 1617928080 + 2427, seed) + bytesRead +
          decodeString(1617928080 + 3190, -1617928080 - 15836, seed) + connectionId
        }
        // The counter numbers chunks from 0 upward; reads of 100 bytes and then 50 bytes produce
        // events 0 with 100 bytes and 1 with 50 bytes.
        val data = DebugTrafficInfo(counter, buffer.take(bytesRead).toByteArray())
        counter++

        rdConnection.toServerSocket.fire(data)
      }
      catch (ex: SocketTimeoutException) {
        logger.debug {
          decodeString(1617928080 + 3191, 1617928080 + 13253, seed) + socket.soTimeout +
          decodeString(1617928080 + 3192, -1617928080 - -5778, seed) + connectionId
        }
        break
      }
      catch (ex: SocketException) {
        logger.warn(decodeString(1617928080 + 3194, -1617928080 - 14145, seed) + ex.javaClass +
                    decodeString(1617928080 + 3195, -1617928080 - -4796, seed) +
                    (ex.message ?: decodeString(1617928080 + 3193, -1617928080 - 17117, seed)) +
                    decodeString(1617928080 + 3196, 1617928080 + 12388, seed) + connectionId)
        break
      }
      catch (ex: IOException) {
        logger.warn(decodeString(1617928080 + 3197, 1617928080 + 5458, seed) + connectionId, ex)
        break
      }
      catch (ex: Throwable) {
        logger.warn(decodeString(1617928080 + 3198, -1617928080 - 3594, seed) + connectionId, ex)
        break
      }
    }

    logger.debug {
      decodeString(1617928080 + 3199, 1617928080 + 1020, seed) + connectionId +
      decodeString(1617928080 + 3232, 1617928080 + 18965, seed) + lifetime.isAlive
    }

    // Shut down both directions of the forwarded connection
    rdConnection.destinationSocketInputShutdown.fire(Unit)
    rdConnection.destinationSocketOutputShutdown.fire(Unit)
    socket.close()
  }
}
