/*
 * Paints a filled, antialiased circle in the given color, or in gray when the color is null. The
 * circle is centred in a square icon whose side is the diameter plus an inset on each side. Sizes
 * are rescaled on every call, so they follow the current UI scale.
 */
package com.intellij.cwm.plugin.common.control.icons

import com.intellij.util.ui.JBUI
import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.geom.Ellipse2D
import javax.swing.Icon

internal class CircleIcon(
  var color: Color?,
  private val unscaledDiameter: Int,
  private val unscaledInset: Int,
) : Icon {
  private val inset: Int get() = JBUI.scale(unscaledInset)
  private val diameter: Int get() = JBUI.scale(unscaledDiameter)

  /**
   * At scale 1, a diameter of 10 and an inset of 2 give a 14-pixel square.
   */
  override fun getIconHeight(): Int = diameter + 2 * inset

  override fun getIconWidth(): Int = iconHeight

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    (g.create() as Graphics2D).let { g2d ->
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)

      val shape = Ellipse2D.Float((x + inset).toFloat(), (y + inset).toFloat(), diameter.toFloat(), diameter.toFloat())
      g2d.setColor(color ?: Color.GRAY)
      g2d.fill(shape)
      g2d.dispose()
    }
  }
}
