// Stand-in for the host IDE platform: the settings dialog's content, which shows one page at a time.
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.options.Configurable
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import javax.swing.JPanel

open class SettingsEditor : JPanel() {
  var selected: Configurable? = null
    private set

  fun select(configurable: Configurable?): Promise<*> {
    selected = configurable
    return resolvedPromise(configurable)
  }
}
