// Stand-in for the host IDE platform: HiDPI scaling (scale factor 1).
package com.intellij.util.ui

/**
 * Scaling returns values unchanged, as the platform does only at scale factor 1.
 */
object JBUI {
  @JvmStatic fun scale(i: Int): Int = i
  @JvmStatic fun scale(f: Float): Float = f
  @JvmStatic fun size(width: Int, height: Int): java.awt.Dimension = java.awt.Dimension(width, height)

  object Borders {
    @JvmStatic fun empty(top: Int, left: Int, bottom: Int, right: Int): javax.swing.border.Border =
      javax.swing.BorderFactory.createEmptyBorder(top, left, bottom, right)
    @JvmStatic fun emptyTop(top: Int): javax.swing.border.Border = empty(top, 0, 0, 0)
  }

  object Panels {
    @JvmStatic fun simplePanel(comp: java.awt.Component): javax.swing.JPanel = javax.swing.JPanel(java.awt.BorderLayout()).apply { add(comp, java.awt.BorderLayout.CENTER) }
  }

  object CurrentTheme {
    object StatusBar {
      object Widget {
        @JvmStatic fun borderName(): String = "StatusBar.Widget.border"
        @JvmStatic fun iconBorderName(): String = "StatusBar.Widget.iconBorder"
      }
    }
  }
}
