package com.intellij.cwm.plugin.common.control.icons

import com.intellij.cwm.plugin.common.control.icons.newUi.ColoredIcon
import java.awt.Color
import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.JPanel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class UserIconsTest {
  private val color = Color(0x3366CC)

  /** Paints the icon at two places and checks the colour at the given offsets inside it (and nothing where it must stay blank). */
  private fun check(icon: Icon, filled: List<Pair<Int, Int>>, blank: List<Pair<Int, Int>>) {
    for ((x, y) in listOf(0 to 0, 21 to 33)) {
      val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB)
      val g = image.createGraphics()
      icon.paintIcon(JPanel(), g, x, y)
      g.dispose()
      filled.forEach { (dx, dy) -> assertEquals(color.rgb, image.getRGB(x + dx, y + dy), "$icon at ($x,$y) +($dx,$dy)") }
      blank.forEach { (dx, dy) -> assertEquals(0, image.getRGB(x + dx, y + dy), "$icon at ($x,$y) +($dx,$dy) blank") }
    }
  }

  private fun <T : ColoredIcon> T.colored() = apply { color = this@UserIconsTest.color }

  @Test
  fun `icons paint at the given position in their colour`() {
    check(CircleIcon(color, 10, 2), filled = listOf(7 to 7), blank = listOf(0 to 0, 13 to 13))
    // 16x24 with bars 2 high along the bottom: three 4-wide bars with 2-wide gaps
    check(FollowedIcon.create().colored(), filled = listOf(1 to 23, 7 to 22, 13 to 23), blank = listOf(1 to 20, 5 to 23))
    check(FullSyncIcon.create().colored(), filled = listOf(0 to 22, 15 to 23), blank = listOf(8 to 20))
    check(FollowedIcon.createNewUi().colored(), filled = listOf(2 to 19, 17 to 19), blank = listOf(2 to 16))
    check(FullSyncIcon.createNewUi().colored(), filled = listOf(10 to 19), blank = listOf(10 to 16))
  }
}
