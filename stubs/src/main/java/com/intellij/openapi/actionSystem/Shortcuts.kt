// Stand-in for the host IDE platform: keyboard shortcuts of actions.
package com.intellij.openapi.actionSystem

import javax.swing.KeyStroke

open class CustomShortcutSet(vararg val keyStrokes: KeyStroke)

object CommonShortcuts {
  @JvmField val ESCAPE: CustomShortcutSet = CustomShortcutSet(KeyStroke.getKeyStroke("ESCAPE"))
  @JvmField val ENTER: CustomShortcutSet = CustomShortcutSet(KeyStroke.getKeyStroke("ENTER"))
}
