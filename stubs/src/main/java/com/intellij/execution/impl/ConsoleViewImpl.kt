// Stand-in for the host IDE platform: a console view over its editor.
package com.intellij.execution.impl

import com.intellij.openapi.editor.Editor
import java.awt.BorderLayout
import javax.swing.JPanel

open class ConsoleViewImpl(open val editor: Editor?) : JPanel(BorderLayout()) {
  init {
    editor?.contentComponent?.let { add(it) }
  }
}
