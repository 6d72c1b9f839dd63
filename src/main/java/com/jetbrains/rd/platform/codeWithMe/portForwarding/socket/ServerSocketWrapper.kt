/*
 * Listens on a local TCP address for a forwarded port and relays each accepted client socket's
 * bytes through an RdConnection model object. start() binds the socket via createListeningSocket,
 * which publishes the LISTENING state that createListeningThread then reads, and then starts a
 * daemon accept thread. changeListeningSocket later swaps both the socket and thread fields, so
 * start() must have run first. Each accepted client goes to monitorOneConnection, which ties
 * together a nested lifetime, a reader thread and signal handlers, so half-closes on either side
 * propagate and the socket closes once both directions are done. Terminating the constructor's
 * lifetime closes the current listener and, through nesting, ends every open connection.
 */
package com.jetbrains.rd.platform.codeWithMe.portForwarding.socket

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.remoteDev.tracing.RDCT
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.DebugTrafficInfo
import com.jetbrains.codeWithMe.model.PortStrategy
import com.jetbrains.codeWithMe.model.RdConnection
import com.jetbrains.codeWithMe.model.RdForwardedPort
import com.jetbrains.codeWithMe.model.RdPortState
import com.jetbrains.codeWithMe.model.RdSocketAddress
import com.jetbrains.codeWithMe.model.SocketState
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.readable
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.setScheduler
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.toRdSocketAddress
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.toSocketAddress
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.valueOrThrow
import com.jetbrains.rd.util.threading.SingleThreadScheduler
import java.io.IOException
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.UUID
import kotlin.concurrent.thread
import io.opentelemetry.api.metrics.LongCounter
import io.opentelemetry.api.metrics.Meter

/**
 * rdPort is both read (port number, desired address, strategy) and written (state, connections
 * list). lifetime owns the listener and is the parent of every per-connection lifetime.
 */
internal class ServerSocketWrapper(private val lifetime: Lifetime, val rdPort: RdForwardedPort,
                                   uniqueId: String) {
  /**
   * Keeps at most the first seven characters of uniqueId, and a shorter id is used whole; the
   * result only suffixes the two telemetry counter names.
   */
  private val name: String = uniqueId.take(7)

  private val meter: Meter = TelemetryManager.getMeter(RDCT)
  /**
   * Counts bytes read from the local client and fired towards the destination by the reader thread
   * in monitorOneConnection.
   */
  private val sentBytesCounter: LongCounter = meter.counterBuilder(decryptString(1650236109, 1650239871, 139821010064654L.toInt()) + name)
    .setUnit(decryptString(1650236106, 1650238085, 139821010064654L.toInt())).build()
  /**
   * Counts bytes that arrive in toServerSocket frames and are written out to the local client.
   */
  private val receivedBytesCounter: LongCounter = meter.counterBuilder(decryptString(1650236107, -1650251228, 139821010064654L.toInt()) + name)
    .setUnit(decryptString(1650236104, 1650251852, 139821010064654L.toInt())).build()

  /**
   * Null until start() and replaced by changeListeningSocket; reading serverSocketValue before
   * start() throws IllegalStateException through error().
   */
  private var serverSocket: ServerSocket? = null
  private val serverSocketValue: ServerSocket
    get() = serverSocket ?: error(decryptString(414784851, 414803269, 42536941294234L.toInt()))

  /**
   * Holds the accept thread for the current serverSocket. changeListeningSocket overwrites it
   * without joining the previous thread, which ends by itself once its socket is closed.
   */
  private var trafficThread: Thread? = null
  private val trafficThreadValue: Thread
    get() = trafficThread ?: error(decryptString(119672327, 119669014, 27564980404685L.toInt()))

  init {
    // Closing the listener makes a blocked accept() throw SocketException, which is how the accept
    // thread notices the end. If start() was never called, serverSocketValue throws here and the
    // error is only logged as a warning.
    lifetime.onTermination {
      val terminationKey = 15770025032960L.toInt()
      logger.debug { decryptString(1094906586, -1094886548, terminationKey) }
      try {
        val socket = serverSocketValue
        if (!socket.isClosed) {
          socket.close()
        }
      }
      catch (t: Throwable) {
        logger.warn(t)
      }
    }
  }

  /**
   * Both getters read the registry on every access, so a changed value applies to the next socket
   * or connection created; zero or a negative value leaves the timeout unset.
   */
  private val acceptTimeout: Int get() = Registry.intValue(decryptString(83852543, -83847720, 123609074955064L.toInt()))
  private val clientConnectionTimeout: Int get() = Registry.intValue(decryptString(644670906, -644660143, 103533836986994L.toInt()))

  companion object {
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    // Builds the obfuscated string table from its packed form.
    init {
      // Two blocks of packed text are unpacked into up to 67 slots, and decryptedStrings has the
      // same size because decryptString indexes both arrays with the same number.
      val strings = arrayOfNulls<String>(67)
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunkLength = 8
      var offset = -1
      var mask = 6
      var secondBlock = false
      // Each pass takes one chunk at offset, transforms it and stores it, and the char right after
      // a chunk gives the next chunk's length. For example, with chunkLength 8 the first pass
      // reads positions 0 to 7 and offset becomes 8. The char code there sets the new length, and
      // the increment at the loop top skips past it to position 9.
      while (true) {
        offset++
        val chars = data.substring(offset, offset + chunkLength).toCharArray()
        var index = 0
        do {
          // The salt repeats with a period of seven positions within each chunk, whatever the
          // chunk's place in the data.
          val salt = when (index % 7) {
            0 -> 111
            1 -> 120
            2 -> 35
            3 -> 39
            4 -> 20
            5 -> 33
            else -> 60
          }
          // Each char is XORed with mask xor salt, where mask is 6 for the first block and 12 for
          // the second.
          chars[index] = (chars[index].code xor (mask xor salt)).toChar()
          index++
        } while (index < chars.size)
        // Interning lets equal unpacked chunks share one String instance.
        strings[count++] = String(chars).intern()
        offset += chunkLength
        if (offset < dataLength) {
          chunkLength = data[offset].code
          continue
        }
        // The first time data runs out, the loop switches to the second block with a starting
        // chunk length of 23; the second time, it stops.
        if (secondBlock) {
          break
        }
        data = ""
        dataLength = data.length
        chunkLength = 23
        offset = -1
        mask = 12
        secondBlock = true
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(67)
    }

    val logger: Logger = Logger.getInstance(ServerSocketWrapper::class.java)

    // Decodes one entry of the obfuscated string table and caches the result.
    private fun decryptString(id: Int, seed: Int, key: Int): String {
      // Only the low 16 bits of id xor key xor the constant survive, so different id/key pairs can
      // reach the same slot. The result must fall within the 67 slots or the array access throws.
      val index = (id xor key xor 0xffff8fc0.toInt()) and 0xffff
      // Each slot is decoded on first use and afterwards served from decryptedStrings.
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The low byte of the first char picks a per-entry shift from a fixed table, and the else
        // branch gives a value for any remaining byte.
        val shift = when (chars[0].code and 0xff) {
          0 -> 49
          1 -> 118
          2 -> 123
          3 -> 188
          4 -> 81
          5 -> 192
          6 -> 19
          7 -> 38
          8 -> 105
          9 -> 194
          10 -> 62
          11 -> 222
          12 -> 249
          13 -> 137
          14 -> 17
          15 -> 23
          16 -> 41
          17 -> 143
          18 -> 14
          19 -> 39
          20 -> 165
          21 -> 22
          22 -> 154
          23 -> 156
          24 -> 90
          25 -> 86
          26 -> 139
          27 -> 138
          28 -> 229
          29 -> 184
          30 -> 74
          31 -> 27
          32 -> 226
          33 -> 239
          34 -> 134
          35 -> 32
          36 -> 45
          37 -> 72
          38 -> 67
          39 -> 63
          40 -> 51
          41 -> 30
          42 -> 71
          43 -> 204
          44 -> 66
          45 -> 159
          46 -> 104
          47 -> 82
          48 -> 54
          49 -> 211
          50 -> 131
          51 -> 245
          52 -> 57
          53 -> 130
          54 -> 135
          55 -> 185
          56 -> 177
          57 -> 176
          58 -> 206
          59 -> 142
          60 -> 98
          61 -> 48
          62 -> 216
          63 -> 102
          64 -> 50
          65 -> 0
          66 -> 179
          67 -> 215
          68 -> 214
          69 -> 94
          70 -> 64
          71 -> 8
          72 -> 15
          73 -> 171
          74 -> 146
          75 -> 11
          76 -> 236
          77 -> 212
          78 -> 111
          79 -> 247
          80 -> 217
          81 -> 34
          82 -> 169
          83 -> 37
          84 -> 161
          85 -> 200
          86 -> 196
          87 -> 157
          88 -> 190
          89 -> 182
          90 -> 124
          91 -> 80
          92 -> 199
          93 -> 1
          94 -> 16
          95 -> 153
          96 -> 58
          97 -> 106
          98 -> 181
          99 -> 28
          100 -> 183
          101 -> 35
          102 -> 108
          103 -> 175
          104 -> 93
          105 -> 91
          106 -> 167
          107 -> 76
          108 -> 43
          109 -> 248
          110 -> 252
          111 -> 227
          112 -> 174
          113 -> 33
          114 -> 4
          115 -> 83
          116 -> 164
          117 -> 97
          118 -> 117
          119 -> 168
          120 -> 120
          121 -> 128
          122 -> 61
          123 -> 220
          124 -> 89
          125 -> 21
          126 -> 47
          127 -> 110
          128 -> 255
          129 -> 180
          130 -> 26
          131 -> 101
          132 -> 127
          133 -> 116
          134 -> 24
          135 -> 53
          136 -> 119
          137 -> 103
          138 -> 65
          139 -> 7
          140 -> 55
          141 -> 42
          142 -> 189
          143 -> 112
          144 -> 9
          145 -> 107
          146 -> 162
          147 -> 10
          148 -> 241
          149 -> 96
          150 -> 2
          151 -> 140
          152 -> 44
          153 -> 178
          154 -> 52
          155 -> 250
          156 -> 77
          157 -> 187
          158 -> 210
          159 -> 205
          160 -> 231
          161 -> 191
          162 -> 240
          163 -> 69
          164 -> 221
          165 -> 251
          166 -> 5
          167 -> 125
          168 -> 160
          169 -> 114
          170 -> 232
          171 -> 144
          172 -> 133
          173 -> 163
          174 -> 225
          175 -> 40
          176 -> 115
          177 -> 121
          178 -> 254
          179 -> 237
          180 -> 87
          181 -> 36
          182 -> 152
          183 -> 60
          184 -> 129
          185 -> 173
          186 -> 151
          187 -> 150
          188 -> 25
          189 -> 99
          190 -> 79
          191 -> 3
          192 -> 230
          193 -> 84
          194 -> 228
          195 -> 68
          196 -> 12
          197 -> 149
          198 -> 244
          199 -> 207
          200 -> 75
          201 -> 195
          202 -> 233
          203 -> 147
          204 -> 246
          205 -> 88
          206 -> 136
          207 -> 92
          208 -> 253
          209 -> 234
          210 -> 141
          211 -> 31
          212 -> 18
          213 -> 46
          214 -> 219
          215 -> 193
          216 -> 59
          217 -> 208
          218 -> 145
          219 -> 202
          220 -> 166
          221 -> 113
          222 -> 223
          223 -> 201
          224 -> 158
          225 -> 213
          226 -> 203
          227 -> 218
          228 -> 95
          229 -> 78
          230 -> 198
          231 -> 242
          232 -> 85
          233 -> 132
          234 -> 29
          235 -> 224
          236 -> 56
          237 -> 70
          238 -> 170
          239 -> 155
          240 -> 126
          241 -> 109
          242 -> 13
          243 -> 197
          244 -> 172
          245 -> 209
          246 -> 20
          247 -> 238
          248 -> 122
          249 -> 235
          250 -> 73
          251 -> 243
          252 -> 148
          253 -> 100
          254 -> 6
          else -> 186
        }
        // evenKey starts from the low byte of seed xor key and oddKey from its second byte. Each
        // is reduced by shift and wrapped into 0..255; for example, a low byte of 5 with shift 49
        // gives 5 - 49 = -44, corrected to 212.
        val mixed = seed xor key
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate running keys. After each char is decoded, its key is
        // rotated right by three bits within a byte and XORed with the decoded code. For 212 the
        // rotation gives 26 or 128 = 154, so every later key of that parity depends on all earlier
        // decoded chars.
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor evenKey).toChar()
            evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[position].code) and 0xff
          }
          else {
            chars[position] = (chars[position].code xor oddKey).toChar()
            oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[position].code) and 0xff
          }
        }
        // The decoded text is interned and cached, so later calls for the same slot return the
        // same instance.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }

  /**
   * createListeningSocket sets rdPortState before createListeningThread reads it with valueOrThrow
   * for the thread name, and the thread starts only after both fields hold the new objects. A bind
   * failure propagates from here before any thread exists.
   */
  fun start() {
    val stringKey = 67029343239353L.toInt()
    serverSocket = createListeningSocket()
    trafficThread = createListeningThread(serverSocketValue)
    logger.info(decryptString(-2083589262, -2083606426, stringKey) + rdPort.rdPortState.valueOrThrow.readable() +
                decryptString(-2083589259, 2083616713, stringKey) + rdPort.portNumber)

    trafficThreadValue.start()
  }

  /**
   * The new socket is bound before the old one is closed, so if binding throws IOException the
   * previous listener and thread keep running. Closing the old socket ends its accept thread
   * through the SocketException branch, while open client connections are left as they are.
   */
  fun changeListeningSocket(newPort: Int) {
    val socket = createNewSocket(newPort)
    val thread = createListeningThread(socket)
    serverSocketValue.close()
    serverSocket = socket
    trafficThread = thread

    // The state update runs later on the application thread under any modality. It reads
    // serverSocketValue at that time, so it reports whichever socket is current when it runs.
    application.invokeLater({
                              rdPort.rdPortState.set(RdPortState(SocketState.LISTENING,
                                                                 (serverSocketValue.localSocketAddress as InetSocketAddress).toRdSocketAddress(),
                                                                 null))
                            }, ModalityState.any())
    trafficThreadValue.start()
  }

  /**
   * Unlike createListeningSocket, this does not consult PortStrategy or retry on a busy port, and
   * the caller publishes the new state.
   */
  private fun createNewSocket(port: Int): ServerSocket {
    val serverSocket = ServerSocket()

    serverSocket.reuseAddress = true

    if (acceptTimeout > 0) {
      // Timeout in ms when blocked in accept() over this ServerSocket.
      // When this timeout expires, a SocketTimeoutException is raised.
      // Thus, a positive timeout prevents us from blocking forever should a client initiate a connection but then neglect to follow through.
      serverSocket.soTimeout = acceptTimeout
    }

    // Reuses the host from the current state, so only the port changes; with no state or address,
    // a fixed IPv4 address from decryptString is used.
    val host = rdPort.rdPortState.valueOrNull?.socketAddress?.toSocketAddress()?.address
               ?: Inet4Address.getByName(decryptString(1403196126, 1403211925, 115558986849555L.toInt()))
    try {
      // 1000 is the backlog of pending connections. A failed bind closes the socket before
      // rethrowing, so no unbound socket is left open.
      serverSocket.bind(InetSocketAddress(host, port), 1000)
    }
    catch (e: IOException) {
      serverSocket.close()
      throw e
    }

    return serverSocket
  }

  private fun createListeningSocket(): ServerSocket {
    val stringKey = 84345758337197L.toInt()
    val desiredSocketAddress = rdPort.desiredSocketAddress
    val portStrategy = rdPort.portStrategy
    // Without a desired address, the listener binds a fixed host from decryptString with
    // rdPort.portNumber.
    val socketAddress = desiredSocketAddress ?: RdSocketAddress(decryptString(-1190574237, 1190588921, stringKey), rdPort.portNumber)

    val serverSocket = ServerSocket()

    // Set before bind, since the option only matters at bind time.
    serverSocket.reuseAddress = true
    if (acceptTimeout > 0) {
      // Timeout in ms when blocked in accept() over this ServerSocket.
      // When this timeout expires, a SocketTimeoutException is raised.
      // Thus, a positive timeout prevents us from blocking forever should a client initiate a connection but then neglect to follow through.
      serverSocket.soTimeout = acceptTimeout
    }

    return try {
      serverSocket.bind(socketAddress.toSocketAddress(), 1000)
      // The state is set directly on the calling thread here, while changeListeningSocket posts
      // its update through invokeLater.
      rdPort.rdPortState.set(RdPortState(SocketState.LISTENING, socketAddress, null))
      serverSocket
    }
    catch (e: IOException) {
      // The strategy decides what happens when the address cannot be bound: ERROR_WHEN_BUSY gives
      // up and rethrows, while REASSIGN_WHEN_BUSY keeps the host and lets the system choose a
      // port.
      when (portStrategy) {
        PortStrategy.ERROR_WHEN_BUSY -> {
          serverSocket.close()
          throw e
        }
        PortStrategy.REASSIGN_WHEN_BUSY -> {
          val host = socketAddress.toSocketAddress().address
          // Port 0 asks the system for a free ephemeral port, and the actual one is read back from
          // localSocketAddress. For example, if the desired port 8080 is taken, the state may end
          // up LISTENING on the same host with port 54321. An IOException from this second bind
          // propagates.
          serverSocket.bind(InetSocketAddress(host, 0), 1000)
          rdPort.rdPortState.set(
            RdPortState(SocketState.LISTENING, RdSocketAddress(host.hostAddress, (serverSocket.localSocketAddress as InetSocketAddress).port), null))
          serverSocket
        }
      }
    }
  }

  /**
   * Runs on the accept thread for every accepted client, but it only wires handlers and creates
   * the reader thread, so the accept loop continues at once.
   */
  private fun monitorOneConnection(clientSocket: Socket) {
    val stringKey = 133610051837571L.toInt()
    val serverPortNumber = rdPort.portNumber
    // A fresh random UUID identifies the connection in logs, thread names and the RdConnection.
    val connectionId = UUID.randomUUID().toString()
    logger.debug {
      decryptString(2085753169, 2085767487, stringKey) + clientSocket.port +
      decryptString(2085753168, 2085771284, stringKey) + rdPort.rdPortState.valueOrThrow.readable() +
      decryptString(2085753168, 2085771284, stringKey) + serverPortNumber +
      decryptString(2085753175, 2085769713, stringKey) + connectionId
    }
    // A positive timeout bounds each blocking read; when it expires, the reader thread treats it
    // as the end of the client's input.
    if (clientConnectionTimeout > 0) {
      clientSocket.soTimeout = clientConnectionTimeout
    }

    // Nested under the wrapper's lifetime, so terminating the wrapper terminates every connection,
    // and ending this one disposes its advise subscriptions and scheduler.
    val connectionLifetimeDef = lifetime.createNested()
    val connectionLifetime = connectionLifetimeDef.lifetime
    val scheduler = SingleThreadScheduler(connectionLifetime, decryptString(2085753174, 2085779023, stringKey) + serverPortNumber)

    val connection = RdConnection(connectionId, clientSocket.port)
    connection.setScheduler(scheduler)
    // Frames from the far side are written to the client as they arrive, and an IOException ends
    // the whole connection rather than just one direction.
    connection.toServerSocket.advise(connectionLifetime) {
      val frameKey = 76679984743333L.toInt()
      logger.trace {
        decryptString(-1933636488, -1933632409, frameKey) + it.counter +
        decryptString(-1933636485, 1933607488, frameKey) + it.bytes.size +
        decryptString(-1933636483, 1933636420, frameKey) + connectionId
      }
      try {
        receivedBytesCounter.add(it.bytes.size.toLong())
        clientSocket.outputStream.write(it.bytes)
      }
      catch (e: IOException) {
        logger.warn(decryptString(-1933636486, -1933634619, frameKey) + connectionId)
        connectionLifetimeDef.terminate()
      }
    }

    // When the destination stops sending, the client's output is half-closed so the client sees
    // end of stream. The connection ends once the client's input is also shut or the socket is
    // closed.
    connection.destinationSocketInputShutdown.advise(connectionLifetime) {
      val inputKey = 59021761537443L.toInt()
      logger.debug(null) {
        decryptString(-320935358, -320958972, inputKey) + serverPortNumber +
        decryptString(-320935301, 320935234, inputKey) + connectionId
      }
      try {
        clientSocket.shutdownOutput()
        if (clientSocket.isInputShutdown || clientSocket.isClosed) {
          logger.debug(null) {
            decryptString(-320935359, 320933589, inputKey) + serverPortNumber +
            decryptString(-320935301, 320935234, inputKey) + connectionId
          }
          connectionLifetimeDef.terminate()
        }
      }
      catch (t: Throwable) {
        logger.warn(decryptString(-320935360, -320960385, inputKey) + serverPortNumber +
                    decryptString(-320935301, 320935234, inputKey) + connectionId, t)
      }
    }

    // Mirrors the previous handler: the destination no longer reads, so the client's input is shut
    // down, and the connection ends if output was already shut.
    connection.destinationSocketOutputShutdown.advise(connectionLifetime) {
      val outputKey = 21583659563307L.toInt()
      logger.debug(null) {
        decryptString(-1448872241, -1448871123, outputKey) + serverPortNumber +
        decryptString(-1448872205, 1448872394, outputKey) + connectionId
      }
      try {
        clientSocket.shutdownInput()
        if (clientSocket.isOutputShutdown || clientSocket.isClosed) {
          logger.debug(null) {
            decryptString(-1448872242, -1448889528, outputKey) + serverPortNumber +
            decryptString(-1448872205, 1448872394, outputKey) + connectionId
          }
          connectionLifetimeDef.terminate()
        }
      }
      catch (t: Throwable) {
        logger.warn(decryptString(-1448872243, 1448874948, outputKey) + serverPortNumber +
                    decryptString(-1448872205, 1448872394, outputKey) + connectionId, t)
      }
    }

    // Runs when the connection lifetime ends, whether from a handler or from the parent lifetime.
    // Closing the client socket makes a read blocked in the reader thread throw, and the
    // connection is then removed from rdPort.connections on the application thread.
    connectionLifetime.onTermination {
      val terminationKey = 114615509404505L.toInt()
      logger.debug(null) {
        decryptString(-12139330, 12143549, terminationKey) + clientSocket.port +
        decryptString(-12139382, -12153394, terminationKey) + rdPort.rdPortState.valueOrThrow.readable() +
        decryptString(-12139382, -12153394, terminationKey) + serverPortNumber +
        decryptString(-12139391, 12139448, terminationKey) + connectionId
      }
      try {
        logger.debug { decryptString(-12139343, -12133776, terminationKey) + connectionId }
        if (!clientSocket.isClosed) {
          logger.trace { decryptString(-12139344, -12156483, terminationKey) + connectionId }
          clientSocket.close()
        }
      }
      catch (t: Throwable) {
        logger.error(t)
      }
      application.invokeLater {
        rdPort.connections.remove(connection)
      }
    }

    val threadName = decryptString(2085753173, -2085760940, stringKey) + connectionId
    // Created unstarted, so nothing is read from the client until the ready signal arrives.
    val trafficThread = thread(start = false, isDaemon = true, name = threadName) {
      val readKey = 74585483259453L.toInt()
      var frameCounter = 0
      logger.debug { decryptString(918790615, 918807033, readKey) + threadName + decryptString(918790614, 918795139, readKey) }
      // The buffer is reused across reads, so only the first readLen bytes are copied into each
      // frame.
      val buffer = ByteArray(4096)
      // The lifetime is checked only between reads; a read that is already blocked is ended by the
      // socket closing or by the timeout.
      while (connectionLifetime.isAlive) {
        try {
          logger.trace { decryptString(918790609, -918786672, readKey) + connectionId }
          // read returns -1 at end of stream, when the client has shut its output or closed.
          val readLen = clientSocket.inputStream.read(buffer)
          if (readLen == -1) {
            logger.debug(null) { decryptString(918790608, 918810928, readKey) + connectionId }
            break
          }
          if (readLen == 0) { // otherwise leads to a tight loop
            logger.error(decryptString(918790611, 918785545, readKey) + connectionId)
            break
          }

          sentBytesCounter.add(readLen.toLong())
          logger.trace {
            decryptString(918790610, 918794766, readKey) + frameCounter +
            decryptString(918790605, -918794644, readKey) + readLen +
            decryptString(918790629, -918790436, readKey) + connectionId
          }
          // Frame numbers start at 0 and rise by one per read; a 4096-byte read followed by a
          // 10-byte read sends frames 0 and 1.
          connection.toDestinationSocket.fire(DebugTrafficInfo(frameCounter, buffer.take(readLen).toByteArray()))
          frameCounter++
        }
        catch (e: SocketTimeoutException) {
          // A read timeout stops reading rather than retrying, so a client idle for longer than
          // clientConnectionTimeout ms loses its client-to-destination direction.
          logger.debug(null) {
            decryptString(918790604, -918797569, readKey) + clientSocket.soTimeout +
            decryptString(918790607, -918792735, readKey) + connectionId
          }
          break
        }
        catch (e: IOException) {
          logger.warn(decryptString(918790601, -918784543, readKey) + e.javaClass +
                      decryptString(918790600, 918809163, readKey) + (e.message ?: decryptString(918790606, -918809067, readKey)) +
                      decryptString(918790603, 918794345, readKey) + connectionId)
          break
        }
        catch (e: Throwable) {
          logger.error(decryptString(918790602, -918807344, readKey) + connectionId, e)
          break
        }
      }
      logger.debug { decryptString(918790597, 918792057, readKey) + connectionId }
      // Every exit from the loop signals that the client's input side is done. The output side is
      // signalled too only when the socket is already closed, for example after termination.
      connection.acceptedConnectionSocketInputShutdown.fire(Unit)
      if (clientSocket.isClosed) {
        logger.debug { decryptString(918790596, -918788744, readKey) + connectionId }
        connection.acceptedConnectionSocketOutputShutdown.fire(Unit)
      }
      logger.debug(decryptString(918790599, 918805256, readKey) + threadName + decryptString(918790598, -918792894, readKey))
    }
    // The reader thread starts when the connection reports ready.
    connection.ready.advise(connectionLifetime) {
      val readyKey = 71490864871652L.toInt()
      logger.debug(null) { decryptString(-1134201064, 1134220725, readyKey) + connectionId }
      trafficThread.start()
    }

    // Run up the server-to-client communication machinery
    logger.debug(null) {
      decryptString(2085753172, -2085752604, stringKey) + clientSocket.port +
      decryptString(2085753168, 2085771284, stringKey) + rdPort.rdPortState.valueOrThrow.readable() +
      decryptString(2085753168, 2085771284, stringKey) + serverPortNumber +
      decryptString(2085753179, -2085753246, stringKey) + connectionId
    }
    // The connection is published only after all handlers are attached, and ModalityState.any()
    // lets the add run even while a modal dialog is open.
    application.invokeLater({
      rdPort.connections.add(connection)
    }, ModalityState.any())
  }

  /**
   * Builds, but does not start, the accept thread for the given socket, and the thread name is
   * fixed from the state at creation time.
   */
  private fun createListeningThread(serverSocket: ServerSocket): Thread {
    val stringKey = 14455069701009L.toInt()
    val serverPortNumber = rdPort.portNumber
    val readableServerRdPortState = rdPort.rdPortState.valueOrThrow.readable()
    val threadNameAccept = decryptString(1790245960, -1790232674, stringKey) + readableServerRdPortState +
                           decryptString(1790245954, 1790227718, stringKey) + serverPortNumber
    return thread(start = false, isDaemon = true, name = threadNameAccept) {
      val threadKey = 48143094689883L.toInt()
      logger.info(decryptString(-806273114, 806259635, threadKey) + rdPort.rdPortState.valueOrThrow.readable() +
                  decryptString(-806273144, -806258996, threadKey) + serverPortNumber)
      // Runs until the wrapper's lifetime ends or accept fails with anything other than a timeout.
      // With a positive acceptTimeout, accept wakes periodically, so a dead lifetime is noticed
      // even if the socket stays open; with no timeout, only closing the socket stops the loop.
      while (true) {
        if (!lifetime.isAlive) {
          break
        }
        try {
          val clientSocket = serverSocket.accept()

          // A client accepted after the lifetime ended is closed at once instead of being
          // forwarded.
          if (lifetime.isAlive) {
            logger.trace {
              decryptString(-806273115, 806279737, threadKey) + clientSocket.port +
              decryptString(-806273144, -806258996, threadKey) + rdPort.rdPortState.valueOrThrow.readable() +
              decryptString(-806273144, -806258996, threadKey) + serverPortNumber
            }
            monitorOneConnection(clientSocket)
          }
          else {
            logger.trace { decryptString(-806273116, -806285038, threadKey) }
            clientSocket.close()
          }
        }
        catch (e: SocketTimeoutException) {
          // do nothing - the code should run until the lifetime of ServerSocketWrapper is terminated
        }
        catch (e: SocketException) {
          // most likely this was caused by ServerSocket being closed, which happens when a listening lifetime ends
          logger.warn(decryptString(-806273061, -806276718, threadKey), e)
          break
        }
        catch (e: Throwable) {
          logger.error(e)
          break
        }
      }
      // On every exit the socket handed to this thread is closed, which also covers the break
      // after an unexpected Throwable.
      try {
        if (!serverSocket.isClosed) {
          serverSocket.close()
        }
      } catch (t: Throwable) {
        logger.warn(t)
      }
      logger.info(decryptString(-806273062, -806271609, threadKey) + rdPort.rdPortState.valueOrThrow.readable() +
                  decryptString(-806273144, -806258996, threadKey) + serverPortNumber)
    }
  }
}
