/*
 * Models a forwarded port's state for the backend control center. Each status has a default icon
 * and builds its message from the port, while Error always shows its reason. The property holder
 * keeps the status and the icon as two reactive values, and both start as Pending.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.icons.AllIcons
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import javax.swing.Icon

/** The columns of a forwarded port's row in the backend control center. */
enum class PortForwardingBackendControlCenterColumns {
  STATUS, TARGET_PORT_PREFIX_TEXT, TARGET_PORT_VALUE, ARROW_TEXT, COUNTERPART_PORT_PREFIX_TEXT, COUNTERPART_PORT_VALUE, NAME
}

sealed class PortForwardingStatus(val defaultIcon: Icon) {
  abstract fun getMessage(port: ForwardedPort?): String

  object Success : PortForwardingStatus(AllIcons.General.InspectionsOK) {
    /**
     * With a null port, the number is left out of the text.
     */
    override fun getMessage(port: ForwardedPort?) = "Port ${port?.targetPortNumber ?: ""} is forwarded"
  }

  object Pending : PortForwardingStatus(AllIcons.General.Information) {
    override fun getMessage(port: ForwardedPort?) = "Port ${port?.targetPortNumber ?: ""} is waiting to be forwarded"
  }

  class Error(val reason: String) : PortForwardingStatus(AllIcons.General.BalloonError) {
    override fun getMessage(port: ForwardedPort?) = reason
  }
}

class PortForwardingStatusProperty {
  val status: IProperty<PortForwardingStatus> = Property(PortForwardingStatus.Pending)
  /**
   * This is a property separate from status, and nothing here updates it when the status changes.
   */
  val icon: IProperty<Icon> = Property(PortForwardingStatus.Pending.defaultIcon)
}
