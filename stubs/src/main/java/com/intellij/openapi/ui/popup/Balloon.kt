// Stand-in for the host IDE platform: balloons (a Swing popup holding the content near a point).
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.RelativePoint
import javax.swing.JComponent
import javax.swing.Popup
import javax.swing.PopupFactory

class Balloon(val content: JComponent, val hideOnLinkClick: Boolean) {
  enum class Position { below, above, atLeft, atRight }

  private var popup: Popup? = null

  fun show(point: RelativePoint, position: Position) {
    val at = point.screenPoint
    val size = content.preferredSize
    when (position) {
      Position.below -> at.translate(-size.width / 2, 0)
      Position.above -> at.translate(-size.width / 2, -size.height)
      Position.atLeft -> at.translate(-size.width, -size.height / 2)
      Position.atRight -> at.translate(0, -size.height / 2)
    }
    popup = PopupFactory.getSharedInstance().getPopup(point.originalComponent, content, at.x, at.y).also { it.show() }
  }

  fun hide() {
    popup?.hide()
    popup = null
  }
}

class BalloonBuilder(private val content: JComponent) {
  var hideOnClickOutside = true; private set
  var showCallout = true; private set
  private var hideOnLinkClick = false

  fun setHideOnClickOutside(hide: Boolean) = apply { hideOnClickOutside = hide }
  fun setShowCallout(show: Boolean) = apply { showCallout = show }
  fun setHideOnLinkClick(hide: Boolean) = apply { hideOnLinkClick = hide }
  fun createBalloon(): Balloon = Balloon(content, hideOnLinkClick)
}
