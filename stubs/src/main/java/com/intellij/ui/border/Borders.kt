// Stand-in for the host IDE platform: titled and named borders.
package com.intellij.ui.border

import java.awt.Component
import java.awt.Graphics
import java.awt.Insets
import javax.swing.border.Border
import javax.swing.border.EmptyBorder

/** A title above the content, indented by [insideInsets], kept apart from the rest by [outsideInsets]. */
class IdeaTitledBorder(val title: String, indent: Int, val outsideInsets: Insets) : Border {
  val insideInsets: Insets = Insets(0, indent, 0, 0)

  override fun paintBorder(c: Component?, g: Graphics?, x: Int, y: Int, width: Int, height: Int) {}
  override fun getBorderInsets(c: Component?): Insets = Insets(
    outsideInsets.top + insideInsets.top, outsideInsets.left + insideInsets.left,
    outsideInsets.bottom + insideInsets.bottom, outsideInsets.right + insideInsets.right)
  override fun isBorderOpaque(): Boolean = false
}

/** A border known by its [name]. */
class NamedBorder(val name: String, private val delegate: Border) : Border by delegate {
  constructor(name: String, insets: Insets) : this(name, EmptyBorder(insets))
}
