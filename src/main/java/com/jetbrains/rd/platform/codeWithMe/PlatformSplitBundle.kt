package com.jetbrains.rd.platform.codeWithMe

import java.text.MessageFormat
import java.util.ResourceBundle

/** Messages shared by both sides, from the class path resource messages/PlatformSplitBundle.properties. */
object PlatformSplitBundle {
  private const val BUNDLE = "messages.PlatformSplitBundle"
  private val bundle by lazy { ResourceBundle.getBundle(BUNDLE) }

  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
