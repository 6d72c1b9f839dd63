/*
 * Converts a client's input event into an AWT mouse or key event on a host window, dispatches it
 * through the IDE event queue and returns it. A mouse event is aimed at the deepest component
 * under its window point, or at the component of a given earlier press; a key event goes to the
 * window's focus owner.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxMouseEvent
import com.jetbrains.rd.ide.model.LxMouseEventType
import java.awt.AWTEvent
import java.awt.Component
import java.awt.Window
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import javax.swing.SwingUtilities

object UnattendedHostEventHelper {
  /**
   * Turns a client's input event on [window] into an AWT event of the component under it and dispatches it.
   * A drag goes to the component the drag started on ([pressedEvent]).
   */
  fun convertAndDispatchLxEvent(session: ClientAppSession, event: LxEvent, window: Window, pressedEvent: MouseEvent?): AWTEvent? {
    val awtEvent = when (event) {
      is LxMouseEvent -> {
        // When pressedEvent is given, every mouse event goes to its component, not only a drag.
        // With no child under the point, the window itself is the target.
        val target: Component = pressedEvent?.component ?: SwingUtilities.getDeepestComponentAt(window, event.x, event.y) ?: window
        // Window coordinates become target coordinates: (100, 40) on the window is (90, 10) on a
        // child whose origin is at (10, 30).
        val point = SwingUtilities.convertPoint(window, event.x, event.y, target)
        val id = when (event.type) {
          LxMouseEventType.Pressed -> MouseEvent.MOUSE_PRESSED
          LxMouseEventType.Released -> MouseEvent.MOUSE_RELEASED
          LxMouseEventType.Clicked -> MouseEvent.MOUSE_CLICKED
          LxMouseEventType.Moved -> MouseEvent.MOUSE_MOVED
          LxMouseEventType.Dragged -> MouseEvent.MOUSE_DRAGGED
        }
        // The click count is always 1 and popupTrigger always false, whatever the client sent.
        MouseEvent(target, id, System.currentTimeMillis(), event.modifiers, point.x, point.y, 1, false, event.button)
      }
      is LxKeyEvent -> {
        val target = window.focusOwner ?: window
        KeyEvent(target, event.id, System.currentTimeMillis(), event.modifiers, event.keyCode, event.keyChar)
      }
    }
    IdeEventQueue.getInstance().dispatchEvent(awtEvent)
    return awtEvent
  }
}
