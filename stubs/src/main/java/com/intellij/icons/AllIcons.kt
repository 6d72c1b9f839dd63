// Stand-in for the host IDE platform: the platform icons, as blank placeholders.
package com.intellij.icons

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

/** A blank 16x16 icon that knows its name. */
class PlaceholderIcon(private val name: String) : Icon {
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
  override fun getIconWidth(): Int = 16
  override fun getIconHeight(): Int = 16
  override fun toString(): String = name
}

object AllIcons {
  object General {
    @JvmField val ContextHelp: Icon = PlaceholderIcon("General.ContextHelp")
    @JvmField val BalloonError: Icon = PlaceholderIcon("General.BalloonError")
    @JvmField val Information: Icon = PlaceholderIcon("General.Information")
    @JvmField val InspectionsOK: Icon = PlaceholderIcon("General.InspectionsOK")
  }

  object Toolwindows {
    @JvmField val ToolWindowProject: Icon = PlaceholderIcon("Toolwindows.ToolWindowProject")
  }

  object Modules {
    @JvmField val Split: Icon = PlaceholderIcon("Modules.Split")
  }
}
