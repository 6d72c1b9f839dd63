/*
 * Turns a relative host point into a popup position that the client gets as screen coordinates,
 * together with the requested placement.
 */
package com.jetbrains.rdserver.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.rd.ide.model.BePopupPositionContext
import com.jetbrains.rd.ide.model.BePopupPositionScreenPointContext
import java.awt.Dimension

/** Where the client shows something placed at a host point. */
object BeBackendContextProvider {
  fun getPointContext(session: ClientAppSession, point: RelativePoint, size: Dimension? = null, position: BePosition? = null): BePopupPositionContext? {
    // The point is converted to screen coordinates; the result is never null here even though the
    // return type allows it.
    val screenPoint = point.screenPoint
    return BePopupPositionScreenPointContext(screenPoint.x, screenPoint.y, position)
  }
}
