package com.jetbrains.rdserver.portForwarding

object PortForwardingConfiguration {
  /** TCP port numbers a port may be forwarded to or from. */
  val validPortsRange: IntRange = 1..65535
}
