// Stand-in for the host IDE platform: IDE frames, the focus manager and the window manager.
package com.intellij.openapi.wm

import java.awt.Component
import java.awt.KeyboardFocusManager

/** A main IDE window. */
interface IdeFrame

abstract class IdeFocusManager {
  abstract val focusOwner: Component?

  /** Moves focus to the default component of the focused frame. */
  abstract fun requestDefaultFocus(forced: Boolean)

  companion object {
    private val global = object : IdeFocusManager() {
      override val focusOwner: Component? get() = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner

      override fun requestDefaultFocus(forced: Boolean) {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusedWindow?.mostRecentFocusOwner?.requestFocusInWindow()
      }
    }

    @JvmStatic
    fun getGlobalInstance(): IdeFocusManager = global
  }
}
