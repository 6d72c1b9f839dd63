package com.jetbrains.rd.platform.codeWithMe.portForwarding

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import javax.swing.Icon

/** How a forwarded port is shown to the users; name and description can be edited. */
class PortPresentation(var name: String? = null, var description: String? = null, var icon: Icon? = null, var tooltip: String? = null)

enum class PortDirectionType { DIRECT, REVERSED }

interface PortConfiguration {
  /** A host port exposed through [exposedUrl]. */
  class UrlExposure(val exposedUrl: String) : PortConfiguration

  /** A TCP port forwarded in [type] direction, for all clients or for one client only. */
  open class TcpForwarding(val type: PortDirectionType, val isPerClient: Boolean = false) : PortConfiguration
}

fun PortConfiguration.isGlobalForwardedPort(): Boolean = this is PortConfiguration.TcpForwarding && !isPerClient

fun PortConfiguration.isPerClientDirectForwardedPort(): Boolean =
  this is PortConfiguration.TcpForwarding && isPerClient && type == PortDirectionType.DIRECT

fun PortConfiguration.isPerClientReversedForwardedPort(): Boolean =
  this is PortConfiguration.TcpForwarding && isPerClient && type == PortDirectionType.REVERSED

fun PortConfiguration.isExposedPort(): Boolean = this is PortConfiguration.UrlExposure

/** A forwarded port: [targetPortNumber] is the port connections go to, [counterpartPortNumber] the one they come in on. */
interface ForwardedPort {
  val targetPortNumber: Int
  val counterpartPortNumber: Int?
  val labels: Set<String>
  val configuration: PortConfiguration
  val presentation: PortPresentation
}

sealed class PortForwardingResult {
  class Success(val port: ForwardedPort) : PortForwardingResult()

  sealed class Error(val message: String) : PortForwardingResult() {
    override fun toString(): String = message
  }

  class PortAlreadyForwarded(val portNumber: Int) : Error("Port $portNumber is already forwarded")
  class PortOutOfValidRange(val portNumber: Int, val validRange: IntRange) : Error("Port $portNumber is out of range $validRange")
  class CyclicForwardingError(val portNumber: Int) : Error("Forwarding port $portNumber would make a cycle")
  class DeclinedByUsers(val portNumber: Int) : Error("Forwarding port $portNumber was declined")
}

class PortAlreadyForwardedException(message: String, val port: ForwardedPort) : Exception(message)

interface PortForwardingManager {
  fun isPortForwardingEnabled(): Boolean
  fun removePort(port: ForwardedPort): Boolean
  fun getPorts(): List<ForwardedPort>
  fun getPorts(label: String): List<ForwardedPort>
  fun getPorts(hostPortNumber: Int): List<ForwardedPort>
}

/** The ports forwarded for one client. */
interface PerClientPortForwardingManager : PortForwardingManager {
  companion object {
    fun getInstance(session: ClientAppSession): PerClientPortForwardingManager = session.service()
  }
}
