// Stand-in for the host IDE platform: balloons (a Swing popup holding the content near a point).
package com.intellij.openapi.ui.popup

import com.intellij.openapi.Disposable
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ui.PositionTracker
import java.awt.Dimension
import java.awt.Rectangle
import javax.swing.JLayeredPane
import javax.swing.JComponent
import javax.swing.Popup
import javax.swing.PopupFactory

/** A balloon near a point; the builder makes [BalloonImpl]s. */
interface Balloon : Disposable {
  enum class Position { below, above, atLeft, atRight }

  fun show(target: RelativePoint?, preferredPosition: Position?)
  fun show(pane: JLayeredPane?) {}
  fun showInCenterOf(component: JComponent?) {}
  fun show(tracker: PositionTracker<Balloon>?, preferredPosition: Position?) = show(tracker?.recalculateLocation(this), preferredPosition)
  fun setBounds(bounds: Rectangle?) {}
  fun getPreferredSize(): Dimension = Dimension()
  fun addListener(listener: JBPopupListener) {}
  fun hide()
  fun hide(ok: Boolean) = hide()
  fun setAnimationEnabled(enabled: Boolean) {}
  fun wasFadedIn(): Boolean = false
  fun wasFadedOut(): Boolean = false
  /**
   * Stays false even after hide in this stub, unlike the platform, where hiding disposes a balloon
   * and this then answers true.
   */
  fun isDisposed(): Boolean = false
  fun setTitle(title: String?) {}
  fun revalidate() {}
  fun revalidate(tracker: PositionTracker<Balloon>) {}
  override fun dispose() = hide()
}

class BalloonImpl(val content: JComponent, val hideOnLinkClick: Boolean) : Balloon {
  private var popup: Popup? = null

  override fun show(target: RelativePoint?, preferredPosition: Balloon.Position?) {
    val point = target ?: return
    val position = preferredPosition ?: Balloon.Position.below
    val at = point.screenPoint
    val size = content.preferredSize
    when (position) {
      Balloon.Position.below -> at.translate(-size.width / 2, 0)
      Balloon.Position.above -> at.translate(-size.width / 2, -size.height)
      Balloon.Position.atLeft -> at.translate(-size.width, -size.height / 2)
      Balloon.Position.atRight -> at.translate(0, -size.height / 2)
    }
    popup = PopupFactory.getSharedInstance().getPopup(point.originalComponent, content, at.x, at.y).also { it.show() }
  }

  override fun hide() {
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
  /**
   * Only the link-click flag reaches the balloon; the click-outside and callout settings have no
   * effect here, unlike the platform.
   */
  fun createBalloon(): BalloonImpl = BalloonImpl(content, hideOnLinkClick)
}
