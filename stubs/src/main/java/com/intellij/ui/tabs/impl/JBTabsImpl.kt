// Stand-in for the host IDE platform: tab containers.
package com.intellij.ui.tabs.impl

import com.intellij.util.ui.JBUI
import javax.swing.JPanel

open class JBTabsImpl : JPanel() {
  open val borderThickness: Int get() = JBUI.scale(1)
}

open class JBEditorTabs : JBTabsImpl()
