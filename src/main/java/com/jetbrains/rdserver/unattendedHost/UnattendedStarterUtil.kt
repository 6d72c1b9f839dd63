/*
 * Binds the host's listening socket on the loopback address and closes it when the application is
 * disposed. The port comes from a "--port" option, or else from the default selector.
 * stripRemoteDevArguments drops those same options, so the remaining arguments can be passed on.
 * premain switches AWT to headless mode.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.Disposer
import com.jetbrains.rdserver.ports.PortSelector
import java.net.InetAddress

object UnattendedStarterUtil {
  private val LOG = logger<UnattendedStarterUtil>()
  private const val PORT_OPTION = "--port"

  fun premain() {
    System.setProperty("java.awt.headless", "true")
  }

  /** Listens on the loopback address, on the port given by `--port N` / `--port=N` or else picked by [defaultPort]. */
  fun start(defaultPort: PortSelector, args: List<String>) {
    // The first match wins. "--port 5990" takes the next argument and "--port=5990" takes the
    // suffix. A trailing "--port" yields null, so the scan goes on. A value that is not a number
    // makes toInt throw.
    val port = args.withIndex().firstNotNullOfOrNull { (i, arg) ->
      if (arg == PORT_OPTION) args.getOrNull(i + 1) else arg.removePrefix("$PORT_OPTION=").takeIf { it != arg }
    }?.toInt()
    // An explicit port becomes the one-port range N..N.
    val socket = (port?.let { PortSelector(it..it) } ?: defaultPort).bind(InetAddress.getLoopbackAddress())
    Disposer.register(ApplicationManager.getApplication()) { socket.close() }
    LOG.info("Remote development host listens on ${socket.inetAddress.hostAddress}:${socket.localPort}")
  }

  /** The arguments without the options that [start] reads. */
  fun stripRemoteDevArguments(args: List<String>): Sequence<String> = sequence {
    var skipNext = false
    for (arg in args) {
      when {
        skipNext -> skipNext = false
        arg == PORT_OPTION -> skipNext = true
        // "--port" drops itself and the argument after it; "--port=N" drops only itself.
        !arg.startsWith("$PORT_OPTION=") -> yield(arg)
      }
    }
  }
}
