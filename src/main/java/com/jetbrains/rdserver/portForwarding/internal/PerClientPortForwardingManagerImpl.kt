/*
 * Gives a client's port-forwarding manager two entry points that pass straight to the inherited
 * creation methods, one for forwarding in the direct direction and one for the reversed direction,
 * with labels defaulting to an empty set.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.util.concurrency.annotations.RequiresEdt
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation

/** The ports forwarded for one client (a per-client service). */
class PerClientPortForwardingManagerImpl : PortForwardingManagerImpl(), PerClientPortForwardingManager {
  /**
   * Must be called on the event dispatch thread, as the annotation requires.
   */
  @RequiresEdt
  fun tryCreatePort(portNumber: Int, configuration: PortConfiguration, presentation: PortPresentation, labels: Set<String> = emptySet()): PortForwardingResult =
    createDirectPort(portNumber, configuration, presentation, labels)

  /**
   * Unlike the direct variant this suspends, so it must be called from a coroutine; it returns
   * whatever result createReversePort yields.
   */
  suspend fun tryCreateReversePort(portNumber: Int, configuration: PortConfiguration, presentation: PortPresentation, labels: Set<String> = emptySet()): PortForwardingResult =
    createReversePort(portNumber, configuration, presentation, labels)
}
