// Stand-in for the host IDE platform: a panel.
package com.intellij.ui.components

import java.awt.FlowLayout
import java.awt.LayoutManager
import javax.swing.JPanel

open class JBPanel @JvmOverloads constructor(layout: LayoutManager? = FlowLayout()) : JPanel(layout)
