// Stand-in for the host IDE platform: the IDE's message bundle.
package com.intellij.ide

import java.text.MessageFormat
import java.util.ResourceBundle

object IdeBundle {
  private val bundle by lazy { ResourceBundle.getBundle("messages.IdeBundle") }

  @JvmStatic fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
