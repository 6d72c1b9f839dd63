// Stand-in for the host IDE platform: the IDE's AWT toolkit pieces (graphics environment, focus and mouse peers).
package com.intellij.platform.impl.toolkit

import java.awt.Component
import java.awt.GraphicsConfiguration
import java.awt.GraphicsEnvironment
import java.awt.MouseInfo
import java.awt.Rectangle
import java.awt.Window
import java.awt.event.FocusEvent
import javax.swing.SwingUtilities

class IdeGraphicsEnvironment private constructor() {
  /** The configuration of the screen that holds most of [bounds]; null without screens. */
  fun findGraphicsConfigurationFor(bounds: Rectangle): GraphicsConfiguration? {
    if (GraphicsEnvironment.isHeadless()) return null
    return GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices.map { it.defaultConfiguration }
      .maxByOrNull { it.bounds.intersection(bounds).let { r -> if (r.isEmpty) 0 else r.width * r.height } }
  }

  companion object {
    private val instance = IdeGraphicsEnvironment()

    @JvmStatic
    fun getInstance(): IdeGraphicsEnvironment = instance
  }
}

object IdeKeyboardFocusManagerPeer {
  /** Moves focus from [current] to [lightweightChild] inside [window]; tells whether the request went out. */
  @JvmStatic
  fun deliverFocus(current: Component?, lightweightChild: Component, window: Window, temporary: Boolean,
                   focusedWindowChangeAllowed: Boolean, time: Long, cause: FocusEvent.Cause): Boolean {
    if (!focusedWindowChangeAllowed && !window.isFocused) return false
    return lightweightChild.requestFocusInWindow(cause)
  }
}

object IdeMouseInfoPeer {
  /** The deepest component under the mouse pointer, if the pointer is over a window of this process. */
  @JvmStatic
  fun getComponentUnderCursor(): Component? {
    if (GraphicsEnvironment.isHeadless()) return null
    val location = MouseInfo.getPointerInfo()?.location ?: return null
    val window = Window.getWindows().firstOrNull { it.isShowing && it.bounds.contains(location) } ?: return null
    SwingUtilities.convertPointFromScreen(location, window)
    return SwingUtilities.getDeepestComponentAt(window, location.x, location.y)
  }
}
