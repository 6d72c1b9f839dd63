// Stand-in for the host IDE platform: two components side by side (or stacked) split at a proportion.
package com.intellij.ui

import javax.swing.JComponent
import javax.swing.JPanel

open class JBSplitter(val isVertical: Boolean, var proportion: Float) : JPanel(null) {
  private var first: JComponent? = null
  private var second: JComponent? = null

  fun getFirstComponent(): JComponent? = first
  fun getSecondComponent(): JComponent? = second

  fun setFirstComponent(component: JComponent?) {
    first?.let { remove(it) }
    first = component?.also { add(it) }
  }

  fun setSecondComponent(component: JComponent?) {
    second?.let { remove(it) }
    second = component?.also { add(it) }
  }

  /**
   * There is no divider here, so the two parts meet at the split and cannot be dragged, unlike the
   * platform splitter.
   */
  override fun doLayout() {
    val split = ((if (isVertical) height else width) * proportion).toInt()
    if (isVertical) {
      first?.setBounds(0, 0, width, split)
      second?.setBounds(0, split, width, height - split)
    }
    else {
      first?.setBounds(0, 0, split, height)
      second?.setBounds(split, 0, width - split, height)
    }
  }
}
