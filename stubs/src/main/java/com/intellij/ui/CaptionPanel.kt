// Stand-in for the host IDE platform: popup captions, titles, active components and synthetic clicks.
package com.intellij.ui

import java.awt.BorderLayout
import java.awt.Component
import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JPanel

open class CaptionPanel : JPanel(BorderLayout()) {
  open fun setText(text: String?) {}
}

/** A caption with a title text and its icons. */
class TitlePanel(private val regular: Icon?, private val inactive: Icon?) : CaptionPanel() {
  val label = JLabel(null, regular, JLabel.CENTER).also { add(it, BorderLayout.CENTER) }

  override fun setText(text: String?) {
    label.text = text
  }
}

interface ActiveComponent {
  fun setActive(active: Boolean)
  fun getComponent(): Component
}
