/*
 * Draws three equal antialiased bars along the bottom edge of the icon. The gaps between the bars
 * are as wide as the bars are thick. The companion builds the classic variant at 16 by 24 with
 * thickness 2, or a separate new-UI icon.
 */
package com.intellij.cwm.plugin.common.control.icons

import com.intellij.cwm.plugin.common.control.icons.newUi.ColoredIcon
import com.intellij.cwm.plugin.common.control.icons.newUi.FollowedIconNewUi
import com.intellij.util.ui.JBUI
import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.geom.Rectangle2D

internal class FollowedIcon private constructor(
    override var color: Color?,
    private val unscaledWidth: Int,
    private val unscaledHeight: Int,
    private val unscaledThickness: Int,
) : ColoredIcon {

  private val thickness: Int get() = JBUI.scale(unscaledThickness)
  private val count: Int = 3
  private val gap: Int get() = thickness

  override fun getIconWidth(): Int = JBUI.scale(unscaledWidth)

  override fun getIconHeight(): Int = JBUI.scale(unscaledHeight)

  override fun paintIcon(c: Component, g: Graphics, x: Int, y: Int) {
    val g2d = g.create() as Graphics2D
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)

    // The icon width minus the two gaps is split evenly among the bars; at scale 1, (16 - 2 * 2) /
    // 3 = 4 pixels each.
    val width = (iconWidth.toFloat() - (count - 1) * gap) / count
    val height = thickness.toFloat()
    // The bars sit on the bottom edge, so at scale 1 their top lies 24 - 2 = 22 pixels below y.
    val barY = y + iconHeight - height

    g2d.color = color
    for (i in 0 until count) {
      val left = x + (width + gap) * i
      g2d.fill(Rectangle2D.Float(left, barY, width, height))
    }
    g2d.dispose()
  }

  companion object {
    fun create(): FollowedIcon = FollowedIcon(null, 16, 24, 2)

    fun createNewUi() = FollowedIconNewUi(null, 20)
  }
}
