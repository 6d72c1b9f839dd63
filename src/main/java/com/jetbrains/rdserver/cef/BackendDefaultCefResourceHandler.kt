/*
 * Serves an embedded Chromium browser's resource requests by opening a java.net URLConnection to
 * each request URL and copying the request's headers, method and post body onto it. It then hands
 * back the response headers, status, MIME type and length, and streams the body in chunks.
 * processRequest must run first because it assigns the shared connection that getResponseHeaders
 * and readResponse read, and cancel checks whether that assignment happened. Log messages come
 * from a table of packed strings that is unpacked at load and decoded and cached on first use.
 */
package com.jetbrains.rdserver.cef

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.cef.asByteArray
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import org.cef.callback.CefCallback
import org.cef.handler.CefResourceHandler
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse

private val LOG = Logger.getInstance(BackendDefaultCefResourceHandler::class.java)

// Per-position XOR mask applied to the packed string table
private val STRING_TABLE_MASK = intArrayOf(101, 108, 57, 15, 10, 79, 49)

// Substitution table choosing the start key from the first character of a packed entry
private val STRING_KEY_TABLE = intArrayOf(
  28, 224, 246, 77, 13, 211, 206, 74, 159, 196, 81, 253, 187, 178, 228, 133,
  202, 238, 83, 230, 227, 161, 129, 115, 204, 237, 116, 192, 128, 80, 17, 166,
  138, 90, 222, 239, 24, 139, 106, 14, 176, 114, 242, 43, 248, 180, 151, 23,
  223, 113, 209, 40, 0, 185, 177, 191, 25, 71, 153, 236, 56, 154, 29, 120,
  68, 22, 235, 173, 20, 4, 109, 48, 149, 73, 160, 234, 18, 66, 226, 110,
  231, 16, 107, 157, 117, 214, 61, 127, 247, 54, 122, 132, 146, 62, 229, 82,
  55, 150, 170, 27, 64, 100, 197, 199, 243, 126, 195, 57, 42, 35, 67, 84,
  148, 11, 69, 250, 174, 119, 184, 95, 210, 46, 87, 140, 254, 94, 85, 91,
  251, 86, 181, 217, 168, 144, 203, 39, 245, 220, 6, 31, 112, 213, 141, 134,
  167, 93, 99, 219, 7, 33, 193, 53, 240, 164, 19, 104, 162, 2, 137, 41,
  105, 136, 179, 233, 124, 38, 200, 52, 194, 212, 143, 145, 21, 241, 135, 101,
  63, 142, 92, 79, 218, 182, 175, 12, 163, 15, 97, 118, 50, 169, 45, 3,
  158, 65, 131, 111, 221, 189, 165, 225, 201, 121, 88, 26, 72, 249, 156, 125,
  172, 208, 36, 171, 207, 123, 70, 102, 155, 244, 216, 186, 130, 205, 49, 44,
  60, 252, 98, 103, 47, 58, 232, 76, 255, 96, 198, 59, 51, 147, 10, 75,
  188, 1, 8, 34, 5, 190, 9, 89, 108, 152, 78, 32, 183, 37, 30, 215
)

/**
 * Filled once at file load; decryptString reads entries from it by index.
 */
private val encodedStrings: Array<String?> = unpackStrings()
/**
 * Caches decoded results under the same index as encodedStrings, so each entry is decoded at most
 * once.
 */
private val decodedStrings = arrayOfNulls<String>(16)

/**
 * Each segment is cut into entries and every character is XORed with the segment key combined with
 * the mask value for its position. Entries are interned and stored in order across both segments
 * in one 16-slot array. After each entry, the next character gives the length of the following
 * entry.
 */
private fun unpackStrings(): Array<String?> {
  val strings = arrayOfNulls<String>(16)
  var count = 0
  // Two packed segments: data, length of the first entry, XOR key; each later entry is prefixed by its length
  for ((data, firstLength, key) in listOf(Triple("", 7, 29), Triple("", 8, 82))) {
    // Starting at -1 makes the first increment land on 0, and for later entries the same increment
    // steps past the length-prefix character.
    var offset = -1
    var length = firstLength
    while (true) {
      offset++
      val chars = data.substring(offset, offset + length).toCharArray()
      for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor STRING_TABLE_MASK[index % 7])).toChar()
      }
      strings[count++] = String(chars).intern()
      offset += length
      if (offset >= data.length) break
      length = data[offset].code
    }
  }
  return strings
}

/**
 * The id, key and constant select the table slot, masked to 16 bits; seed and key together set the
 * two running keys.
 */
private fun decryptString(id: Int, seed: Int, key: Int): String {
  val index = (id xor key xor 0x7998) and 0xffff
  decodedStrings[index]?.let { return it }
  val chars = encodedStrings[index]!!.toCharArray()
  // Even and odd positions use separate running keys, taken from the low and second bytes of seed
  // xor key, minus a start value looked up from the entry's first character and wrapped into
  // 0..255.
  val start = STRING_KEY_TABLE[chars[0].code and 0xff]
  val mixed = seed xor key
  var evenKey = (mixed and 0xff) - start
  if (evenKey < 0) evenKey += 256
  var oddKey = ((mixed and 0xffff) ushr 8) - start
  if (oddKey < 0) oddKey += 256
  for (i in chars.indices) {
    if (i % 2 == 0) {
      chars[i] = (chars[i].code xor evenKey).toChar()
      // The key is rotated right by 3 within a byte, then XORed with the decoded character, so
      // each output depends on earlier ones at the same parity; for example, key 0x01 rotates to
      // 0x20.
      evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
    }
    else {
      chars[i] = (chars[i].code xor oddKey).toChar()
      oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
    }
  }
  val result = String(chars).intern()
  decodedStrings[index] = result
  return result
}

// Default implementation of a Cef resource handler for backend requests.
// Forwards each request through a URLConnection.
internal class BackendDefaultCefResourceHandler : CefResourceHandler {
  private lateinit var connection: URLConnection

  override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
    try {
      // openConnection does not connect yet, so headers, method and output can still be set.
      connection = URL(request.url).openConnection()
      val requestHeaders = hashMapOf<String, String>()
      request.getHeaderMap(requestHeaders)
      for ((header, value) in requestHeaders) {
        connection.setRequestProperty(header, value)
      }
      (connection as? HttpURLConnection)?.apply {
        // With redirects not followed, a 3xx status and its headers are passed to the browser
        // unchanged.
        instanceFollowRedirects = false
        requestMethod = request.method
        // The method is set before outputStream is requested, because requesting it connects and
        // sends the body.
        request.postData.asByteArray()?.let { bytes ->
          doOutput = true
          outputStream.buffered().use { stream ->
            stream.write(bytes)
          }
        }
      }
    }
    catch (e: IOException) {
      // Returning false without calling Continue makes the request fail.
      LOG.debug(decryptString(1111937365, -1111934524, 1111926984) + request.url, e)
      return false
    }
    callback.Continue()
    return true
  }

  override fun getResponseHeaders(response: CefResponse, responseLength: IntRef, redirectUrl: StringRef) {
    for ((key, value) in connection.headerFields) {
      // HttpURLConnection lists the status line under a null key; repeated values are joined with
      // ", ".
      if (key == null) continue
      response.setHeaderByName(key, value.joinToString(), true)
    }
    // Connections that are not HTTP report 200, and a failing responseCode reports -1.
    response.status = (connection as? HttpURLConnection)?.run {
      try {
        responseCode
      }
      catch (e: IOException) {
        LOG.debug(decryptString(1429466126, 1429465185, 1429443996), e)
        -1
      }
    } ?: HttpURLConnection.HTTP_OK
    // Parameters are dropped, so "text/html; charset=utf-8" becomes "text/html".
    response.mimeType = connection.contentType?.substringBefore(';')
    responseLength.set(connection.contentLength)
  }

  override fun readResponse(dataOut: ByteArray, bytesToRead: Int, bytesRead: IntRef, callback: CefCallback): Boolean {
    val size = try {
      connection.inputStream.read(dataOut, 0, bytesToRead)
    }
    catch (e: IOException) {
      LOG.debug(decryptString(707480699, -707471461, 707474924), e)
      -1
    }
    // read gives -1 at end of stream; only positive counts are reported, and false ends the body.
    return if (size > 0) {
      bytesRead.set(size)
      true
    } else {
      false
    }
  }

  override fun cancel() {
    // Cancel may come before processRequest has assigned the connection.
    if (!::connection.isInitialized) return
    try {
      connection.inputStream.close()
    } catch (e: IOException) {}
  }

}
