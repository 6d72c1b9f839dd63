// Stand-in for the host IDE platform: GridBagConstraints with defaults and chaining.
package com.intellij.util.ui

import java.awt.GridBagConstraints

/**
 * next() resets to the stored defaults and always to zero insets and zero weighty.
 */
class GridBag : GridBagConstraints() {
  private var defaultFill = NONE
  private var defaultAnchor = CENTER
  private var defaultWeightX = 0.0

  fun setDefaultFill(fill: Int) = apply { defaultFill = fill }
  fun setDefaultAnchor(anchor: Int) = apply { defaultAnchor = anchor }
  fun setDefaultWeightX(weight: Double) = apply { defaultWeightX = weight }

  fun nextLine() = apply { gridy++; gridx = -1 }
  fun next() = apply { gridx++; gridwidth = 1; gridheight = 1; fill = defaultFill; anchor = defaultAnchor; weightx = defaultWeightX; weighty = 0.0; insets = java.awt.Insets(0, 0, 0, 0) }
  fun coverLine() = apply { gridwidth = REMAINDER }
  fun insetTop(top: Int) = apply { insets = java.awt.Insets(top, insets.left, insets.bottom, insets.right) }
  fun weighty(weight: Double) = apply { weighty = weight }

  init { gridx = -1; gridy = -1 }
}
