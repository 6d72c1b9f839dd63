/*
 * Icons drawn in code as thin bars along the bottom of their box, tinted with a colour that can be
 * changed after creation. Sizes are given unscaled and are scaled through JBUI for the current
 * screen.
 */
package com.intellij.cwm.plugin.common.control.icons.newUi

import com.intellij.util.ui.JBUI
import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.geom.Rectangle2D
import javax.swing.Icon

interface ColoredIcon : Icon {
  var color: Color?
}

/** Bars along the bottom edge of the icon box, in the icon's colour (grey when none). */
abstract class BarsIconNewUi(override var color: Color?, private val unscaledWidth: Int, private val unscaledHeight: Int,
                             private val count: Int) : ColoredIcon {
  override fun getIconWidth(): Int = JBUI.scale(unscaledWidth)
  override fun getIconHeight(): Int = JBUI.scale(unscaledHeight)

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    // Draws on a copy of the graphics, so the hint and colour changes do not leak to the caller.
    // The copy is disposed at the end.
    val g2d = g.create() as Graphics2D
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    val thickness = JBUI.scale(2).toFloat()
    // Divides the width into count bars with gaps as wide as the bar thickness. At scale 1, a 16px
    // icon with 3 bars gets (16 - 2*2)/3 = 4px per bar, at x, x+6 and x+12.
    val width = (iconWidth - (count - 1) * thickness) / count
    g2d.color = color ?: Color.GRAY
    for (i in 0 until count) {
      // Each bar is thickness tall and sits on the bottom edge, at y + height - thickness.
      g2d.fill(Rectangle2D.Float(x + (width + thickness) * i, y + iconHeight - thickness, width, thickness))
    }
    g2d.dispose()
  }
}

class FollowedIconNewUi(color: Color?, size: Int) : BarsIconNewUi(color, size, size, 3)

class FullSyncIconNewUi(color: Color?, width: Int, height: Int) : BarsIconNewUi(color, width, height, 1)
