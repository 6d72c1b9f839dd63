// Stand-in for the host IDE platform: style sheets for HTML panes.
package com.intellij.util.ui

import javax.swing.text.html.HTMLEditorKit
import javax.swing.text.html.StyleSheet

object StyleSheetUtil {
  @JvmStatic fun getDefaultStyleSheet(): StyleSheet = StyleSheet().apply { addStyleSheet(HTMLEditorKit().styleSheet) }

  /** Parses the given CSS text. */
  @JvmStatic fun loadStyleSheet(css: String): StyleSheet = StyleSheet().apply { addRule(css) }
}
