/*
 * Runs the backend browser's resource handler against a JDK HttpServer on an ephemeral loopback
 * port. The handler's three steps are called in order: processRequest with an in-memory request
 * carrying an X-Test header, which must call Continue; getResponseHeaders, which must report
 * status 200, the MIME type without its charset, and a length of 5; and readResponse into a
 * 16-byte buffer, which must return "hello". The server records the header it received, to show
 * request headers are passed on.
 */
package com.jetbrains.rdserver.cef

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.cef.callback.CefCallback
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.TestCefRequest
import org.cef.network.TestCefResponse
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CefResourceHandlerTest {
  @Test
  fun `a backend browser's resource request is served through a url connection`() {
    // Written on the server's handler thread and checked only after the body has been read.
    var seenHeader: String? = null
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/page") { exchange ->
      seenHeader = exchange.requestHeaders.getFirst("X-Test")
      val body = "hello".toByteArray()
      exchange.responseHeaders.add("Content-Type", "text/plain; charset=utf-8")
      // The declared length is the 5 bytes of "hello", which getResponseHeaders must report.
      exchange.sendResponseHeaders(200, body.size.toLong())
      exchange.responseBody.use { it.write(body) }
    }
    server.start()
    try {
      var continued = false
      val callback = object : CefCallback {
        override fun Continue() { continued = true }
        override fun cancel() {}
      }
      val handler = BackendCefBrowser.createResourceHandler()
      val url = "http://127.0.0.1:${server.address.port}/page"
      assertTrue(handler.processRequest(TestCefRequest(url, "GET", mapOf("X-Test" to "1")), callback))
      assertTrue(continued)

      val response = TestCefResponse()
      val length = IntRef()
      handler.getResponseHeaders(response, length, StringRef())
      assertEquals(200, response.status)
      // The charset parameter of the Content-Type header is stripped from the MIME type.
      assertEquals("text/plain", response.mimeType)
      assertEquals(5, length.get())

      val data = ByteArray(16)
      val read = IntRef()
      assertTrue(handler.readResponse(data, data.size, read, callback))
      assertEquals("hello", String(data, 0, read.get()))
      assertEquals("1", seenHeader)
      handler.cancel()
    }
    finally {
      // Stops with no delay, in finally, so the port is freed even when an assertion fails.
      server.stop(0)
    }
  }
}
