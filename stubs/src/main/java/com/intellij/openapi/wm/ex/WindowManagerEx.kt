// Stand-in for the host IDE platform: the window manager and the IDE frames it knows.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.wm.IdeFrame
import java.awt.Frame
import javax.swing.JFrame

object WindowManagerEx {
  @JvmStatic
  fun getInstanceEx(): WindowManagerEx = this

  /** A visible IDE frame, else any visible frame. */
  fun findVisibleFrame(): JFrame {
    val frames = Frame.getFrames().filterIsInstance<JFrame>().filter { it.isVisible }
    return frames.firstOrNull { it is IdeFrame } ?: frames.firstOrNull() ?: throw IllegalStateException("No frame is visible")
  }
}
