// Stand-in for the host IDE platform: the UI fonts.
package com.intellij.util.ui

import java.awt.Font
import javax.swing.UIManager

class JBFont private constructor(font: Font) : Font(font) {
  companion object {
    @JvmStatic fun label(): JBFont = JBFont(UIManager.getFont("Label.font") ?: Font(Font.DIALOG, Font.PLAIN, 13))
    @JvmStatic fun medium(): JBFont = label().let { JBFont(it.deriveFont(it.size2D - 1)) }
  }
}
