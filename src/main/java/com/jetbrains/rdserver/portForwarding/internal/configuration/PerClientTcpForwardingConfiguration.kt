/*
 * Defines the per-client TCP forwarding configurations: an abstract base that marks the forwarding
 * as per client and carries the preferred port, and two concrete kinds that each only fix the
 * direction.
 */
package com.jetbrains.rdserver.portForwarding.internal.configuration

import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType

/** [preferredPortNumber]: the port the forwarding should listen on for the client. */
class PerClientPortAttributes(val preferredPortNumber: Int)

/**
 * Always passes isPerClient = true; the direction is chosen by the subclass.
 */
abstract class PerClientTcpForwardingConfiguration(type: PortDirectionType, val attributes: PerClientPortAttributes) :
  PortConfiguration.TcpForwarding(type, isPerClient = true)

class PerClientTcpForwardingConfigurationImpl(attributes: PerClientPortAttributes) :
  PerClientTcpForwardingConfiguration(PortDirectionType.DIRECT, attributes)

class PerClientTcpReversedForwardingConfigurationImpl(attributes: PerClientPortAttributes) :
  PerClientTcpForwardingConfiguration(PortDirectionType.REVERSED, attributes)
