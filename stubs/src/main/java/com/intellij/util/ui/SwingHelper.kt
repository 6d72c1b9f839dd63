// Stand-in for the host IDE platform: Swing helpers.
package com.intellij.util.ui

import javax.swing.JEditorPane

object SwingHelper {
  class HtmlViewerBuilder {
    fun create(): JEditorPane = JEditorPane("text/html", "").apply { isEditable = false; isOpaque = false }
  }
}
