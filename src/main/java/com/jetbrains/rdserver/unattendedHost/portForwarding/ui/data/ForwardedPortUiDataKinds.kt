/*
 * Gives direct, reverse and exposed port rows one base that maps a row's backend value and client
 * value onto target and counterpart roles. targetIsBackend decides which property and which
 * control play the target: direct and exposed rows target the backend port, and reverse rows
 * target the client port. The port to forward and the preferred socket port are parsed from those
 * values. A reset copies the forwarded port's counterpart number back into the row.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty

/**
 * A row of one kind. [remotePortValueProperty] holds the backend port, [localPortValueProperty] the client port
 * (or the exposed URL); [targetIsBackend] tells which of them is the target port.
 */
internal sealed class ForwardedPortKindUiData(lifetime: Lifetime, forwardedPort: ForwardedPort?, private val targetIsBackend: Boolean,
                                              override val name: String, override val targetPortPrefix: String,
                                              override val counterpartPortPrefix: String)
  : ForwardedPortUiData(lifetime, forwardedPort) {
  /**
   * For a direct row the target is the backend value and the counterpart the client value; a
   * reverse row swaps them.
   */
  override val targetPortValueProperty: IProperty<String> get() = if (targetIsBackend) remotePortValueProperty else localPortValueProperty
  override val counterpartPortValueProperty: IProperty<String> get() = if (targetIsBackend) localPortValueProperty else remotePortValueProperty
  override val isReadOnly: Boolean get() = isReadOnlyProperty.value
  /**
   * Parsed from the current target text; text that getValidPortNumberOrNull refuses gives null.
   */
  override val portToForwardOrNull: Int? get() = getValidPortNumberOrNull(targetPortValueProperty.value)
  override val preferedServerSocketPortNumberOrNull: Int? get() = getValidPortNumberOrNull(counterpartPortValueProperty.value)

  /**
   * The control follows the same role choice as the value properties, so the text box and the URL
   * grid swap together.
   */
  override fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl =
    if (targetIsBackend) remotePortTextBox else localPortUrl

  override fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl =
    if (targetIsBackend) localPortUrl else remotePortTextBox

  override fun onReset(forwardedPort: ForwardedPort) {
    // A null counterpart number leaves the shown value unchanged.
    forwardedPort.counterpartPortNumber?.let { counterpartPortValueProperty.set(it.toString()) }
  }
}

internal class ForwardedDirectPortUiData(lifetime: Lifetime, forwardedPort: ForwardedPort? = null)
  : ForwardedPortKindUiData(lifetime, forwardedPort, true, "Direct", "Host port", "client port")

internal class ForwardedReversePortUiData(lifetime: Lifetime, forwardedPort: ForwardedPort? = null)
  : ForwardedPortKindUiData(lifetime, forwardedPort, false, "Reverse", "Client port", "host port")

/** An exposed port: its counterpart is the URL, not a port. */
internal class ForwardedExposedPortUiData(lifetime: Lifetime, forwardedPort: ForwardedPort? = null)
  : ForwardedPortKindUiData(lifetime, forwardedPort, true, "Exposed", "Host port", "URL") {
  /**
   * An exposed row's counterpart holds a URL, so no port is read from it and a reset leaves it
   * untouched.
   */
  override val preferedServerSocketPortNumberOrNull: Int? get() = null
  override fun onReset(forwardedPort: ForwardedPort) {}
}
