// Stand-in for the host IDE platform: the panel that hosts views of remote UI controls.
package com.jetbrains.rd.ui.bindable.views.utils

import javax.swing.JPanel

open class BeControlsAccessibleJPanel : JPanel()
