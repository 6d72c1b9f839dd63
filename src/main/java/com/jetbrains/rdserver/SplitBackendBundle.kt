package com.jetbrains.rdserver

import java.text.MessageFormat
import java.util.ResourceBundle

/** Messages of the backend, from the class path resource messages/SplitBackendBundle.properties. */
object SplitBackendBundle {
  private const val BUNDLE = "messages.SplitBackendBundle"
  private val bundle by lazy { ResourceBundle.getBundle(BUNDLE) }

  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
