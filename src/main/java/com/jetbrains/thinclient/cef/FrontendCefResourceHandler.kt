/*
 * Serves one Chromium resource load by sending the request across an rd model and streaming the
 * reply back into CEF. processRequest starts an asynchronous resourceRequest task and resumes CEF
 * through its callback once a response model arrives. getResponseHeaders then copies that stored
 * response into CEF. readResponse drains a fixed-size buffer and, when it is empty, asks the
 * response model for the next chunk, resuming CEF when the chunk lands. Every task result is
 * delivered on callbackScheduler under one lifetime that cancel() terminates, and all message text
 * comes from the companion's decodeString tables.
 */
package com.jetbrains.thinclient.cef

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.RdCefBrowser
import com.jetbrains.rd.ide.model.RdCefFrame
import com.jetbrains.rd.ide.model.RdCefResourceRequest
import com.jetbrains.rd.ide.model.RdCefResponse
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.string.printToString
import org.cef.callback.CefCallback
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefResourceHandler
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse
import java.nio.ByteBuffer

private val LOG = logger<FrontendCefResourceHandler>()

/**
 * One instance handles a single request; browserId and requestId are used only in log prefixes,
 * while frame travels with the request model.
 */
class FrontendCefResourceHandler(
  private val browserId: Int,
  private val model: RdCefBrowser,
  private val frame: RdCefFrame?,
  private val requestId: Long,
  private val callbackScheduler: IScheduler,
) : CefResourceHandler {
  private companion object {
    /**
     * Both tables have 31 slots indexed by the same slot number; decodedStrings caches each result
     * the first time its slot is decoded.
     */
    private val encodedStrings: Array<String?> = arrayOfNulls(31)
    private val decodedStrings: Array<String?> = arrayOfNulls(31)

    // Fills the table of encoded strings from two blobs of length-prefixed entries, each entry masked per character
    init {
      var count = 0
      for ((blob, firstLength, mask) in listOf(Triple("", 5, 118), Triple("", 2, 93))) {
        var position = 0
        var length = firstLength
        while (true) {
          val chars = blob.substring(position, position + length).toCharArray()
          for (i in chars.indices) {
            // The xor applied to each character is mask xor a value that cycles with period 7 over
            // the character's position within its entry.
            val shift = when (i % 7) {
              0 -> 32
              1 -> 61
              2 -> 1
              3 -> 109
              4 -> 30
              5 -> 33
              else -> 93
            }
            chars[i] = (chars[i].code xor (mask xor shift)).toChar()
          }
          // count keeps running across both blobs, so the second blob's entries take the slots
          // after the first blob's entries.
          encodedStrings[count++] = String(chars).intern()
          position += length
          if (position >= blob.length) break
          // Each entry after the first is preceded by one character holding its length, while the
          // first entry's length comes from the triple; the loop stops once position reaches the
          // end of the blob.
          length = blob[position].code
          position++
        }
      }
    }

    /**
     * Maps the low byte of an entry's first character to the offset subtracted from both running
     * keys in decodeString; any value outside 0..254 falls to the else branch.
     */
    private fun decodeOffset(value: Int): Int = when (value) {
      0 -> 38; 1 -> 207; 2 -> 239; 3 -> 17; 4 -> 1; 5 -> 77; 6 -> 101; 7 -> 86
      8 -> 41; 9 -> 183; 10 -> 254; 11 -> 78; 12 -> 112; 13 -> 61; 14 -> 98; 15 -> 214
      16 -> 241; 17 -> 113; 18 -> 205; 19 -> 35; 20 -> 80; 21 -> 244; 22 -> 196; 23 -> 9
      24 -> 103; 25 -> 2; 26 -> 142; 27 -> 211; 28 -> 202; 29 -> 4; 30 -> 141; 31 -> 129
      32 -> 52; 33 -> 125; 34 -> 75; 35 -> 168; 36 -> 3; 37 -> 13; 38 -> 83; 39 -> 209
      40 -> 48; 41 -> 179; 42 -> 222; 43 -> 159; 44 -> 221; 45 -> 23; 46 -> 251; 47 -> 190
      48 -> 233; 49 -> 25; 50 -> 178; 51 -> 180; 52 -> 144; 53 -> 40; 54 -> 111; 55 -> 145
      56 -> 67; 57 -> 55; 58 -> 200; 59 -> 122; 60 -> 137; 61 -> 194; 62 -> 26; 63 -> 243
      64 -> 116; 65 -> 114; 66 -> 236; 67 -> 161; 68 -> 134; 69 -> 229; 70 -> 32; 71 -> 89
      72 -> 46; 73 -> 199; 74 -> 191; 75 -> 247; 76 -> 246; 77 -> 14; 78 -> 57; 79 -> 56
      80 -> 167; 81 -> 192; 82 -> 173; 83 -> 18; 84 -> 68; 85 -> 11; 86 -> 181; 87 -> 22
      88 -> 24; 89 -> 107; 90 -> 160; 91 -> 19; 92 -> 249; 93 -> 108; 94 -> 63; 95 -> 97
      96 -> 170; 97 -> 195; 98 -> 51; 99 -> 85; 100 -> 133; 101 -> 226; 102 -> 231; 103 -> 8
      104 -> 58; 105 -> 139; 106 -> 135; 107 -> 228; 108 -> 153; 109 -> 174; 110 -> 171; 111 -> 72
      112 -> 189; 113 -> 44; 114 -> 223; 115 -> 177; 116 -> 224; 117 -> 91; 118 -> 121; 119 -> 242
      120 -> 151; 121 -> 203; 122 -> 6; 123 -> 43; 124 -> 66; 125 -> 70; 126 -> 42; 127 -> 126
      128 -> 163; 129 -> 37; 130 -> 49; 131 -> 219; 132 -> 39; 133 -> 218; 134 -> 88; 135 -> 16
      136 -> 193; 137 -> 138; 138 -> 182; 139 -> 157; 140 -> 10; 141 -> 71; 142 -> 0; 143 -> 76
      144 -> 206; 145 -> 82; 146 -> 62; 147 -> 197; 148 -> 117; 149 -> 96; 150 -> 81; 151 -> 53
      152 -> 156; 153 -> 128; 154 -> 238; 155 -> 220; 156 -> 237; 157 -> 105; 158 -> 188; 159 -> 127
      160 -> 21; 161 -> 30; 162 -> 227; 163 -> 253; 164 -> 106; 165 -> 166; 166 -> 225; 167 -> 204
      168 -> 165; 169 -> 176; 170 -> 64; 171 -> 208; 172 -> 240; 173 -> 210; 174 -> 34; 175 -> 175
      176 -> 198; 177 -> 115; 178 -> 110; 179 -> 217; 180 -> 15; 181 -> 169; 182 -> 252; 183 -> 187
      184 -> 164; 185 -> 255; 186 -> 60; 187 -> 100; 188 -> 140; 189 -> 245; 190 -> 184; 191 -> 93
      192 -> 123; 193 -> 84; 194 -> 12; 195 -> 130; 196 -> 65; 197 -> 7; 198 -> 79; 199 -> 149
      200 -> 124; 201 -> 143; 202 -> 87; 203 -> 59; 204 -> 120; 205 -> 148; 206 -> 201; 207 -> 45
      208 -> 54; 209 -> 92; 210 -> 31; 211 -> 109; 212 -> 136; 213 -> 28; 214 -> 74; 215 -> 150
      216 -> 248; 217 -> 47; 218 -> 232; 219 -> 213; 220 -> 132; 221 -> 99; 222 -> 162; 223 -> 131
      224 -> 73; 225 -> 33; 226 -> 36; 227 -> 152; 228 -> 216; 229 -> 215; 230 -> 250; 231 -> 27
      232 -> 212; 233 -> 234; 234 -> 158; 235 -> 20; 236 -> 29; 237 -> 185; 238 -> 230; 239 -> 147
      240 -> 186; 241 -> 154; 242 -> 235; 243 -> 146; 244 -> 104; 245 -> 102; 246 -> 94; 247 -> 118
      248 -> 119; 249 -> 95; 250 -> 155; 251 -> 5; 252 -> 90; 253 -> 172; 254 -> 50
      else -> 69
    }

    // Decodes the encoded string selected by index and seed, caching the result
    fun decodeString(index: Int, key: Int, seed: Int): String {
      // The slot must land in 0..30 or the array access throws; for example index 0x3C5D with seed
      // 0 gives slot 1.
      val slot = (index xor seed xor 0x3c5c) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      val offset = decodeOffset(chars[0].code and 0xff)
      val mixed = key xor seed
      // Both keys are one byte of key xor seed minus the offset, wrapped into 0..255; for example
      // a low byte of 10 with offset 38 gives -28, which wraps to 228.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions use separate keys, so the two interleaved halves decode
      // independently.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // The key is rotated right by 3 within 8 bits and then mixed with the just-decoded
          // character, so each character depends on all earlier ones of the same parity and
          // decoding must run front to back.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }

  // Both the resource request and every chunk request are started under this lifetime, so cancel()
  // ends them together.
  private val lifetime = LifetimeDefinition()

  // Set only in the success branch of processRequest; getResponseHeaders and readResponse throw
  // UninitializedPropertyAccessException if CEF calls them before that callback.Continue().
  private lateinit var responseModel: RdCefResponse

  // The registry value is in kilobytes, with default 16 and bounds 1 and 1024 passed here, so the
  // default gives 16 * 1024 = 16384 bytes.
  private val packetSize: Int = Registry.intValue(decodeString(351075043, -351073299, 75810818803389L.toInt()), 16, 1, 1024) * 1024
  // flip on a new buffer sets the limit to 0, so the first readResponse finds nothing buffered and
  // fetches a chunk.
  private val buffer = ByteBuffer.allocate(packetSize).flip()

  private var eof = false

  // Returning true with the callback still pending tells CEF to wait until the task result calls
  // Continue or cancel.
  override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
    log { "${decodeString(-975650010, -975663361, 117457789976426L.toInt())}$request" }

    val resourceRequest = RdCefResourceRequest(request.toModel(), frame)

    model.resourceRequest.startAndAdviseOn(lifetime, callbackScheduler, resourceRequest) { result ->
      when (result) {
        is RdTaskResult.Success -> {
          responseModel = result.value
          log { "${decodeString(689221340, 689234998, 23940836922001L.toInt())}${responseModel.printToString()}" }

          // A negative status from the model is treated as a failed load and cancels the request.
          if (responseModel.status < 0) {
            callback.cancel()
          }
          else {
            callback.Continue()
          }
        }
        is RdTaskResult.Cancelled -> {
          log { decodeString(830468148, -830458312, 39364205726842L.toInt()) }
          callback.cancel()
        }
        is RdTaskResult.Fault -> {
          log { decodeString(-1779398858, 1779372361, 94156788644729L.toInt()) }
          callback.cancel()
        }
      }
    }

    return true
  }

  override fun getResponseHeaders(response: CefResponse, responseLengthRef: IntRef, redirectUrlRef: StringRef) {
    log { decodeString(1656355491, -1656327727, 65873569761002L.toInt()) }
    response.error = CefLoadHandler.ErrorCode.findByCode(responseModel.errorCode)
    response.status = responseModel.status
    response.statusText = responseModel.statusText
    response.mimeType = responseModel.mimeType
    // associate keeps the last value when a header name repeats.
    response.setHeaderMap(responseModel.headers.associate { it.name to it.value })
    responseLengthRef.set(responseModel.length)
    redirectUrlRef.set(responseModel.redirectUrl)
  }

  override fun readResponse(dataOut: ByteArray, bytesToRead: Int, bytesRead: IntRef, callback: CefCallback): Boolean {
    // Buffered bytes are served first, at most bytesToRead per call, with no model round trip.
    val remaining = buffer.remaining()
    if (remaining > 0) {
      val chunkSize = minOf(bytesToRead, remaining)
      buffer.get(dataOut, 0, chunkSize)
      bytesRead.set(chunkSize)

      log {
        "${decodeString(-1626393471, -1626405904, 43553636944075L.toInt())}$chunkSize${decodeString(-1626393472, -1626378945, 43553636944075L.toInt())}"
      }

      return true
    }

    // Reporting zero bytes and returning true makes CEF wait for the callback below; returning
    // false ends the response.
    bytesRead.set(0)

    if (eof) {
      log { decodeString(-1020175185, -1020185253, 45388194210027L.toInt()) }
      return false
    }

    // clear resets position and limit so the incoming chunk is written from index 0 with the full
    // capacity available.
    buffer.clear()
    log { decodeString(368675214, 368697985, 11635435091403L.toInt()) }
    responseModel.nextDataChunk.startAndAdviseOn(lifetime, callbackScheduler, buffer.capacity()) { result ->
      when (result) {
        is RdTaskResult.Success -> {
          buffer.put(result.value)
          // A chunk that does not fill the buffer marks the end: with 16384 capacity, a 5000-byte
          // chunk sets eof, while a full chunk leaves eof false and one more chunk is requested.
          eof = buffer.hasRemaining()
          // flip switches the buffer to reading, so the next readResponse call, triggered by
          // Continue, serves the chunk.
          buffer.flip()
          log { "${decodeString(-1334641036, -1334661442, 128890633896498L.toInt())}$eof" }
          callback.Continue()
        }
        is RdTaskResult.Cancelled -> {
          log { decodeString(1636890255, 1636863325, 57339450280648L.toInt()) }
          callback.cancel()
        }
        is RdTaskResult.Fault -> {
          log { decodeString(1161110219, 1161110247, 77469486227083L.toInt()) }
          callback.cancel()
        }
      }
    }

    return true
  }

  override fun cancel() {
    log { decodeString(-1410647564, -1410631138, 79124771833270L.toInt()) }
    // Ends every task started under the lifetime, so results that arrive later are not delivered
    // to the CEF callbacks.
    lifetime.terminate()
  }

  private fun log(messageProvider: () -> String) {
    // messageProvider runs only when debug logging is on, so the message strings and decoding are
    // skipped otherwise; each line carries browserId and requestId.
    if (LOG.isDebugEnabled) {
      val seed = 5531361734104L.toInt()
      LOG.debug("${decodeString(-556150391, 556156715, seed)}$browserId${decodeString(-556150390, -556159410, seed)}$requestId${decodeString(-556150389, -556141081, seed)}${messageProvider()}")
    }
  }
}
