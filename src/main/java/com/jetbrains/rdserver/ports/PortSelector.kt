package com.jetbrains.rdserver.ports

import java.net.BindException
import java.net.InetAddress
import java.net.ServerSocket

/** How the host picks its listening port: the first port of [ports] that is free on [address]. */
class PortSelector(val ports: IntRange) {
  fun bind(address: InetAddress): ServerSocket =
    ports.firstNotNullOfOrNull { port -> runCatching { ServerSocket(port, 50, address) }.getOrNull() }
    ?: throw BindException("No free port in $ports on $address")
}

object PortDefaults {
  val DEFAULT = PortSelector(5990..5999)
}
