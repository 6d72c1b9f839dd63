// Stand-in for the host IDE platform: the dark look-and-feel check box UI.
package com.intellij.ide.ui.laf.darcula.ui

import java.awt.Rectangle
import javax.swing.JCheckBox
import javax.swing.SwingUtilities
import javax.swing.plaf.metal.MetalCheckBoxUI

open class DarculaCheckBoxUI : MetalCheckBoxUI() {
  fun getTextRect(checkBox: JCheckBox): Rectangle {
    val view = Rectangle(checkBox.size)
    val insets = checkBox.insets
    view.x += insets.left; view.y += insets.top; view.width -= insets.left + insets.right; view.height -= insets.top + insets.bottom
    val icon = Rectangle(); val text = Rectangle()
    SwingUtilities.layoutCompoundLabel(checkBox, checkBox.getFontMetrics(checkBox.font), checkBox.text, getDefaultIcon(),
      checkBox.verticalAlignment, checkBox.horizontalAlignment, checkBox.verticalTextPosition, checkBox.horizontalTextPosition,
      view, icon, text, checkBox.iconTextGap)
    return text
  }
}
