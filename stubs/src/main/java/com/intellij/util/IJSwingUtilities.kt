// Stand-in for the host IDE platform: Swing helpers.
package com.intellij.util

import java.awt.Component
import javax.swing.SwingUtilities

object IJSwingUtilities {
  /** Re-applies the look and feel to [c] and its children. */
  @JvmStatic
  fun updateComponentTreeUI(c: Component?) {
    if (c != null) SwingUtilities.updateComponentTreeUI(c)
  }
}
