package com.jetbrains.rdserver.lux.util

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JPanel

private const val DIRECT_TRANSFER_KEY = "rdserver.lux.directTransfer"

/**
 * Transfers [component] to the client as it is drawn (Lux) for the [lifetime]; [parent], when given, holds it
 * so that the component finds its data context there.
 */
fun createDirectTransferComponent(lifetime: Lifetime, session: ClientAppSession, component: Component, parent: JComponent? = null): BeControl {
  val transferred = component as? JComponent ?: JPanel().also { it.add(component) }
  transferred.putClientProperty(DIRECT_TRANSFER_KEY, true)
  if (parent != null && transferred.parent == null) {
    parent.add(transferred)
    lifetime.onTermination { parent.remove(transferred) }
  }
  lifetime.onTermination { transferred.putClientProperty(DIRECT_TRANSFER_KEY, null) }
  return transferred.toBeModel(TrackOptions(session = session, beConversionContext = BeConversionContext.LUX), lifetime)
}

/** Whether the component is, or lies inside, a component transferred as it is drawn. */
fun isUnderDirectTransfer(component: Component): Boolean {
  var current: Component? = component
  while (current != null) {
    if ((current as? JComponent)?.getClientProperty(DIRECT_TRANSFER_KEY) == true) return true
    current = current.parent
  }
  return false
}
