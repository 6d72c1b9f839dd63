// Stand-in for the host IDE platform: popup and balloon events, show options and the popup stack.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.AnchoredPoint
import com.intellij.util.messages.Topic
import java.awt.Component

class LightweightWindowEvent private constructor(val popup: JBPopup?, val balloon: Balloon?, val isOk: Boolean) {
  constructor(popup: JBPopup) : this(popup, null, false)
  constructor(popup: JBPopup, ok: Boolean) : this(popup, null, ok)
  constructor(balloon: Balloon) : this(null, balloon, false)
  constructor(balloon: Balloon, ok: Boolean) : this(null, balloon, ok)
}

interface JBPopupListener {
  fun beforeShown(event: LightweightWindowEvent) {}
  fun onClosed(event: LightweightWindowEvent) {}
}

interface BalloonListener {
  fun balloonShown(balloon: Balloon)

  companion object {
    @JvmField
    val TOPIC: Topic<BalloonListener> = Topic(BalloonListener::class.java)
  }
}

/** Where to show a popup: at a screen point, or with its [popupAnchor] at the [ownerAnchor] of [owner]. */
class PopupShowOptions(val owner: Component, val screenX: Int, val screenY: Int, val ownerAnchor: AnchoredPoint.Anchor?, val popupAnchor: AnchoredPoint.Anchor)

class PopupShowOptionsBuilder(private val owner: Component) {
  private var screenX = 0
  private var screenY = 0
  private var ownerAnchor: AnchoredPoint.Anchor? = null
  private var popupAnchor = AnchoredPoint.Anchor.TOP_LEFT

  fun screenPoint(x: Int, y: Int) = apply { screenX = x; screenY = y }
  fun anchors(owner: AnchoredPoint.Anchor, popup: AnchoredPoint.Anchor) = apply { ownerAnchor = owner; popupAnchor = popup }
  fun build(): PopupShowOptions = PopupShowOptions(owner, screenX, screenY, ownerAnchor, popupAnchor)
}

/** The popups shown, the last on top. */
open class StackingPopupDispatcher {
  private val popups = ArrayList<JBPopup>()

  fun onPopupShown(popup: JBPopup) = synchronized(popups) { popups.add(popup) }
  fun onPopupHidden(popup: JBPopup) = synchronized(popups) { popups.remove(popup) }

  companion object {
    private val instance = StackingPopupDispatcher()

    @JvmStatic
    fun getInstance(): StackingPopupDispatcher = instance
  }
}
