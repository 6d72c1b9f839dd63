// Stand-in for the host IDE platform: mnemonic set-up of a component tree.
package com.intellij.openapi

import java.awt.Component
import java.awt.Container
import javax.swing.AbstractButton
import javax.swing.JLabel

object MnemonicHelper {
  /** Turns `&` markers in the texts of buttons and labels under [root] into mnemonics. */
  @JvmStatic
  fun init(root: Component) {
    when (root) {
      is AbstractButton -> root.text?.let { text -> mnemonic(text)?.let { (clean, key) -> root.text = clean; root.mnemonic = key } }
      is JLabel -> root.text?.let { text -> mnemonic(text)?.let { (clean, key) -> root.text = clean; root.displayedMnemonic = key } }
    }
    (root as? Container)?.components?.forEach(::init)
  }

  private fun mnemonic(text: String): Pair<String, Int>? {
    val index = text.indexOf('&')
    if (index < 0 || index == text.length - 1) return null
    return text.removeRange(index, index + 1) to text[index + 1].uppercaseChar().code
  }
}
