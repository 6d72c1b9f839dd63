// Stand-in for the host IDE platform: a console with an input editor below its history.
package com.intellij.execution.console

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.editor.Editor
import java.awt.BorderLayout

class LanguageConsoleImpl(historyEditor: Editor?, val consoleEditor: Editor) : ConsoleViewImpl(historyEditor) {
  init {
    consoleEditor.contentComponent?.let { add(it, BorderLayout.SOUTH) }
  }
}
