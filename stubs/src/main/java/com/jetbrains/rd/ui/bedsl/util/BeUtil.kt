// Stand-in for the host IDE platform: remote UI DSL conversions.
package com.jetbrains.rd.ui.bedsl.util

import com.intellij.openapi.ui.popup.Balloon
import com.jetbrains.ide.model.uiautomation.BePosition

object BeUtil {
  /** Unscaled size of a scaled one (scale factor 1). */
  @JvmStatic
  fun descale(value: Int): Int = value

  @JvmStatic
  fun toBePosition(position: Balloon.Position?): BePosition? = when (position) {
    Balloon.Position.above -> BePosition.Above
    Balloon.Position.below -> BePosition.Below
    Balloon.Position.atLeft -> BePosition.Left
    Balloon.Position.atRight -> BePosition.Right
    null -> null
  }
}
