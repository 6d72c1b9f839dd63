// Stand-in for the host IDE platform: Swing helpers.
package com.intellij.util.ui

import java.awt.Component
import javax.swing.JRootPane
import javax.swing.SwingUtilities

object UIUtil {
  @JvmStatic fun getRootPane(c: Component?): JRootPane? = c?.let { SwingUtilities.getRootPane(it) }
}
