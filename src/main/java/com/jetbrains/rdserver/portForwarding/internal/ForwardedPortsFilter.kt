package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType

/** Finds the ports that use a port number on the backend or on the frontend side. */
object ForwardedPortsFilter {
  private val ForwardedPort.direction: PortDirectionType?
    get() = (configuration as? PortConfiguration.TcpForwarding)?.type

  fun filterForwardedPortsByTargetPortNumber(ports: List<ForwardedPort>, direction: PortDirectionType, portNumber: Int): List<ForwardedPort> =
    ports.filter { it.direction == direction && it.targetPortNumber == portNumber }

  fun filterForwardedPortsByCounterpartPortNumber(ports: List<ForwardedPort>, direction: PortDirectionType, portNumber: Int): List<ForwardedPort> =
    ports.filter { it.direction == direction && it.counterpartPortNumber == portNumber }

  /** Direct ports target the backend port; reversed ones listen on it. */
  fun filterBackendForwardedPorts(ports: List<ForwardedPort>, portNumber: Int): List<ForwardedPort> =
    filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.DIRECT, portNumber) +
    filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.REVERSED, portNumber)

  /** Reversed ports target the frontend port; direct ones listen on it. */
  fun filterFrontendForwardedPorts(ports: List<ForwardedPort>, portNumber: Int): List<ForwardedPort> =
    filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.REVERSED, portNumber) +
    filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.DIRECT, portNumber)
}
