// Stand-in for the host IDE platform: building HTML editor kits.
package com.intellij.util.ui

import javax.swing.text.html.HTMLEditorKit
import javax.swing.text.html.StyleSheet

class HTMLEditorKitBuilder {
  private var styleSheet: StyleSheet? = null

  fun withStyleSheet(styleSheet: StyleSheet) = apply { this.styleSheet = styleSheet }

  fun build(): HTMLEditorKit = HTMLEditorKit().also { kit -> styleSheet?.let { kit.styleSheet = it } }
}
