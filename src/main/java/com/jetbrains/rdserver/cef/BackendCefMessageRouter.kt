/*
 * Routes browser queries from the remote model to the registered CefMessageRouterHandler instances
 * and turns the accepting handler's result into an RdCefQueryResponse. handleQuery offers a query
 * to each handler in list order until one accepts it, records that handler's callback in
 * pendingQueries, and suspends until the callback finishes or is cancelled. removeHandler and
 * cancelPending reach into the same map to cancel waiting callbacks, so every access to it
 * synchronizes on the map itself. When BackendCefBrowser.controlFlag() is non-null, registration,
 * cancellation and dispatch are bypassed. Log text and cancel reasons come from a companion string
 * table decoded on first use.
 */
package com.jetbrains.rdserver.cef

import com.intellij.openapi.diagnostic.logger
import com.intellij.util.containers.MultiMap
import com.jetbrains.rd.ide.model.RdCefQuery
import com.jetbrains.rd.ide.model.RdCefQueryFailure
import com.jetbrains.rd.ide.model.RdCefQueryResponse
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import org.cef.browser.CefBrowser
import org.cef.browser.CefMessageRouter
import org.cef.handler.CefMessageRouterHandler

/**
 * Written only through log(), which decides whether the message is built at all.
 */
private val LOG = logger<BackendCefMessageRouter>()

@Suppress("SpellCheckingInspection")
class BackendCefMessageRouter(config: CefMessageRouter.CefMessageRouterConfig?) : CefMessageRouter(config) {
  // Copy-on-write, so handleQuery can suspend mid-iteration over a snapshot while handlers are
  // added or removed. List order is priority: the first handler whose onQuery returns true gets
  // the query.
  private val handlers = CopyOnWriteArrayList<CefMessageRouterHandler>()
  // Callbacks still awaiting completion, grouped by the handler that accepted them; one handler
  // can hold several at once, one per outstanding query.
  private val pendingQueries = MultiMap<CefMessageRouterHandler, CompletableCefQueryCallback>()

  // Does nothing; pending callbacks are cancelled only through removeHandler or cancelPending.
  override fun dispose() {
  }

  // With first = true the handler goes to the front and is consulted before all earlier ones. The
  // result is always true.
  override fun addHandler(handler: CefMessageRouterHandler, first: Boolean): Boolean {
    // The handler is not stored here, yet the caller still receives true.
    if (BackendCefBrowser.controlFlag() != null) {
      return true
    }

    if (first) {
      handlers.add(0, handler)
    }
    else {
      handlers.add(handler)
    }
    return true
  }

  override fun removeHandler(handler: CefMessageRouterHandler): Boolean {
    val flag = BackendCefBrowser.controlFlag()
    // Removal happens before the flag check, so the handler leaves the list even when the flag is
    // set; only the cancelling of its callbacks is skipped.
    val removed = handlers.remove(handler)
    if (flag != null) {
      return removed
    }

    // Only a handler that was actually registered can have callbacks to cancel, each given the
    // same reason string from the table.
    if (removed) {
      synchronized(pendingQueries) {
        for (callback in pendingQueries.get(handler)) {
          callback.cancel(decodeString(-1114284491, -1114281067, 90637809141378L.toInt()))
        }
      }
    }

    return removed
  }

  // A null browser matches every browser and a null handler matches every handler, e.g. (b, null)
  // cancels every callback created for browser b across all handlers.
  override fun cancelPending(browser: CefBrowser?, handler: CefMessageRouterHandler?) {
    if (BackendCefBrowser.controlFlag() != null) {
      return
    }

    synchronized(pendingQueries) {
      for ((key, list) in pendingQueries.entrySet()) {
        if (handler != null && handler != key) continue
        for (callback in list) {
          if (browser == null || browser == callback.browser) {
            callback.cancel(decodeString(-380124780, 380119953, 103904228956454L.toInt()))
          }
        }
      }
    }
  }

  // Returns the accepting handler's response, or RdCefQueryFailure(-1, null) when the flag is set
  // or no handler accepts. Coroutine cancellation of the caller is rethrown after the handler is
  // told.
  suspend fun handleQuery(browser: CefBrowser, query: RdCefQuery): RdCefQueryResponse {
    val flag = BackendCefBrowser.controlFlag()

    log(browser, query) {
      decodeString(1933209583, 1933199979, 79059824801616L.toInt()) + query.persistent +
      decodeString(1933209576, 1933199284, 79059824801616L.toInt()) + query.request
    }
    // Converted once and reused for both onQuery and onQueryCanceled.
    val frame = fromModel(query.frame)
    for (handler in handlers) {
      // A fresh callback per attempt, so a handler that declines never shares a callback with the
      // one that accepts.
      val callback = CompletableCefQueryCallback(browser)
      // Checked after the callback is made: with the flag set and at least one handler, the first
      // iteration returns; with no handlers the loop is skipped and the same failure comes from
      // the end.
      if (flag != null) {
        return RdCefQueryFailure(-1, null)
      }
      // false means the handler declined and the next one is tried.
      if (handler.onQuery(browser, frame, query.queryId, query.request, query.persistent, callback)) {
        log(browser, query) {
          decodeString(-1194484762, -1194469189, 43728256500575L.toInt()) + handler
        }
        // Registered only after acceptance, so only accepted queries can be cancelled through
        // removeHandler or cancelPending.
        synchronized(pendingQueries) {
          pendingQueries.putValue(handler, callback)
        }
        val response: RdCefQueryResponse = try {
          callback.await()
        }
        catch (e: CancellationException) {
          handler.onQueryCanceled(browser, frame, query.queryId)
          log(browser, query) { decodeString(-2007692741, 2007666410, 70452356223617L.toInt()) }
          throw e
        }
        catch (e: OurCancellationException) {
          handler.onQueryCanceled(browser, frame, query.queryId)
          log(browser, query) {
            decodeString(1293923671, -1293919840, 44627711241708L.toInt()) + e.message
          }
          return RdCefQueryFailure(-1, e.message)
        }
        finally {
          // remove(key, value) drops only this callback and leaves other pending queries of the
          // same handler in place; it runs on success and on both exception paths.
          synchronized(pendingQueries) {
            pendingQueries.remove(handler, callback)
          }
        }
        log(browser, query) {
          decodeString(1668817599, 1668813383, 44279443995163L.toInt()) + response
        }
        return response
      }
    }
    // Reached when every handler declined or the list was empty.
    log(browser, query) { decodeString(73530652, 73531296, 25627996349881L.toInt()) }
    return RdCefQueryFailure(-1, null)
  }

  // The provider lambda runs only when debug logging is on or the flag is set, so message building
  // costs nothing otherwise. The line is prefix, browser id, separator, query id, separator,
  // message.
  private fun log(browser: CefBrowser, query: RdCefQuery, messageProvider: () -> String) {
    if (!(BackendCefBrowser.controlFlag() != null || LOG.isDebugEnabled)) {
      return
    }

    val browserId = browser.identifier
    val queryId = query.queryId
    val message = messageProvider()
    LOG.debug(decodeString(-671402335, -671406173, 72254906215965L.toInt())
              + browserId
              + decodeString(-671402336, -671387644, 72254906215965L.toInt())
              + queryId
              + decodeString(-671402333, -671388689, 72254906215965L.toInt())
              + message)
  }

  companion object {
    /**
     * Cycled by character position (i % 7) in unpackStrings, combined with each pass's mask.
     */
    private val CHUNK_KEYS = intArrayOf(17, 93, 89, 105, 47, 94, 31)

    /**
     * Both hold 18 entries: the first is filled in init, the second caches decoded text by the
     * same index.
     */
    private val encodedStrings: Array<String?> = arrayOfNulls(18)
    private val decodedStrings = arrayOfNulls<String>(18)

    init {
      // The second pass starts at the count the first returns, so its entries follow on in the
      // table; each pass has its own first chunk length and mask.
      val count = unpackStrings("", 7, 52, encodedStrings, 0)
      unpackStrings("", 17, 92, encodedStrings, count)
    }

    // Splits a packed literal into length-prefixed chunks and unmasks each one into the table.
    private fun unpackStrings(packed: String, firstLength: Int, mask: Int, table: Array<String?>, start: Int): Int {
      // Returns the next free table index, so passes can be chained.
      var count = start
      var length = firstLength
      // Starts at -1 because each loop turn first steps past a length character; on the first turn
      // there is none and offset becomes 0.
      var offset = -1
      while (true) {
        offset++
        val chars = packed.substring(offset, offset + length).toCharArray()
        var i = 0
        do {
          // Each character is XORed with mask xor CHUNK_KEYS[i % 7]; for mask 52 at i = 0 that is
          // 52 xor 17 = 37.
          chars[i] = (chars[i].code xor (mask xor CHUNK_KEYS[i % 7])).toChar()
          i++
        }
        while (i < chars.size)
        table[count++] = (String(chars) as java.lang.String).intern()
        // After this, offset points at the length character of the next chunk; reaching the end of
        // the packed text ends the pass.
        offset += length
        if (offset >= packed.length) {
          return count
        }
        length = packed[offset].code
      }
    }

    // Decodes an entry of the string table once and caches the result.
    private fun decodeString(string1: Int, string2: Int, key: Int): String {
      // Only the low 16 bits of string1 xor key xor the constant are used as the index; string2
      // plays no part in choosing the entry.
      val index: Int = (string1 xor key xor 0xffff98b4.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The low byte of the first encoded character selects an offset from the fixed table
        // below, with 255 falling to else.
        val xorCode = chars[0].code and 255
        val offset = when (xorCode) {
          0 -> 130
          1 -> 216
          2 -> 246
          3 -> 94
          4 -> 223
          5 -> 119
          6 -> 251
          7 -> 238
          8 -> 120
          9 -> 144
          10 -> 62
          11 -> 57
          12 -> 83
          13 -> 239
          14 -> 113
          15 -> 54
          16 -> 227
          17 -> 106
          18 -> 76
          19 -> 108
          20 -> 124
          21 -> 173
          22 -> 30
          23 -> 222
          24 -> 159
          25 -> 231
          26 -> 51
          27 -> 209
          28 -> 190
          29 -> 50
          30 -> 22
          31 -> 171
          32 -> 199
          33 -> 27
          34 -> 9
          35 -> 254
          36 -> 172
          37 -> 162
          38 -> 201
          39 -> 240
          40 -> 64
          41 -> 138
          42 -> 204
          43 -> 197
          44 -> 49
          45 -> 224
          46 -> 140
          47 -> 145
          48 -> 125
          49 -> 235
          50 -> 39
          51 -> 115
          52 -> 33
          53 -> 233
          54 -> 149
          55 -> 143
          56 -> 61
          57 -> 32
          58 -> 210
          59 -> 31
          60 -> 8
          61 -> 104
          62 -> 52
          63 -> 170
          64 -> 20
          65 -> 177
          66 -> 109
          67 -> 35
          68 -> 183
          69 -> 132
          70 -> 129
          71 -> 72
          72 -> 97
          73 -> 200
          74 -> 191
          75 -> 189
          76 -> 110
          77 -> 60
          78 -> 207
          79 -> 206
          80 -> 81
          81 -> 139
          82 -> 247
          83 -> 80
          84 -> 202
          85 -> 116
          86 -> 253
          87 -> 195
          88 -> 234
          89 -> 123
          90 -> 59
          91 -> 150
          92 -> 88
          93 -> 4
          94 -> 186
          95 -> 249
          96 -> 56
          97 -> 220
          98 -> 213
          99 -> 208
          100 -> 15
          101 -> 196
          102 -> 46
          103 -> 215
          104 -> 135
          105 -> 167
          106 -> 155
          107 -> 74
          108 -> 179
          109 -> 232
          110 -> 36
          111 -> 252
          112 -> 58
          113 -> 68
          114 -> 11
          115 -> 212
          116 -> 243
          117 -> 121
          118 -> 1
          119 -> 217
          120 -> 92
          121 -> 75
          122 -> 157
          123 -> 192
          124 -> 154
          125 -> 3
          126 -> 87
          127 -> 153
          128 -> 178
          129 -> 148
          130 -> 218
          131 -> 71
          132 -> 147
          133 -> 73
          134 -> 133
          135 -> 42
          136 -> 137
          137 -> 40
          138 -> 168
          139 -> 160
          140 -> 48
          141 -> 107
          142 -> 175
          143 -> 85
          144 -> 248
          145 -> 165
          146 -> 13
          147 -> 180
          148 -> 67
          149 -> 164
          150 -> 174
          151 -> 214
          152 -> 38
          153 -> 221
          154 -> 89
          155 -> 122
          156 -> 126
          157 -> 65
          158 -> 245
          159 -> 91
          160 -> 152
          161 -> 203
          162 -> 23
          163 -> 142
          164 -> 158
          165 -> 105
          166 -> 70
          167 -> 255
          168 -> 90
          169 -> 127
          170 -> 102
          171 -> 103
          172 -> 100
          173 -> 63
          174 -> 28
          175 -> 99
          176 -> 77
          177 -> 43
          178 -> 187
          179 -> 69
          180 -> 229
          181 -> 176
          182 -> 98
          183 -> 182
          184 -> 78
          185 -> 96
          186 -> 44
          187 -> 24
          188 -> 114
          189 -> 136
          190 -> 242
          191 -> 95
          192 -> 163
          193 -> 198
          194 -> 219
          195 -> 134
          196 -> 225
          197 -> 184
          198 -> 55
          199 -> 211
          200 -> 193
          201 -> 112
          202 -> 6
          203 -> 5
          204 -> 25
          205 -> 241
          206 -> 41
          207 -> 66
          208 -> 230
          209 -> 101
          210 -> 188
          211 -> 169
          212 -> 12
          213 -> 34
          214 -> 146
          215 -> 161
          216 -> 86
          217 -> 2
          218 -> 236
          219 -> 117
          220 -> 79
          221 -> 47
          222 -> 14
          223 -> 128
          224 -> 131
          225 -> 151
          226 -> 185
          227 -> 141
          228 -> 84
          229 -> 21
          230 -> 10
          231 -> 226
          232 -> 244
          233 -> 156
          234 -> 93
          235 -> 16
          236 -> 82
          237 -> 194
          238 -> 181
          239 -> 29
          240 -> 53
          241 -> 26
          242 -> 18
          243 -> 166
          244 -> 228
          245 -> 111
          246 -> 17
          247 -> 250
          248 -> 7
          249 -> 118
          250 -> 0
          251 -> 45
          252 -> 237
          253 -> 19
          254 -> 205
          else -> 37
        }
        // Two running keys come from string2 xor key: its low byte and its second byte, each
        // reduced by offset modulo 256, e.g. a low byte of 10 with offset 30 gives 10 - 30 + 256 =
        // 236.
        val mixed = string2 xor key
        var xor1 = (mixed and 255) - offset
        if (xor1 < 0) xor1 += 256
        var xor2 = ((mixed and 65535) ushr 8) - offset
        if (xor2 < 0) xor2 += 256
        // Even positions use xor1 and odd ones xor2. After each character, its key is rotated
        // right by 3 within 8 bits and XORed with the decoded character, so every output depends
        // on all earlier characters of the same parity; e.g. key 1 rotates to 32 before that XOR.
        for (i in chars.indices) {
          val parity = i % 2
          val c = chars[i]
          if (parity == 0) {
            chars[i] = (c.code xor xor1).toChar()
            xor1 = (((xor1 ushr 3) or (xor1 shl 5)) xor chars[i].code) and 255
          }
          else {
            chars[i] = (c.code xor xor2).toChar()
            xor2 = (((xor2 ushr 3) or (xor2 shl 5)) xor chars[i].code) and 255
          }
        }
        // Cached, so later calls with the same index skip decoding and return the same interned
        // string.
        decodedStrings[index] = (String(chars) as java.lang.String).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
