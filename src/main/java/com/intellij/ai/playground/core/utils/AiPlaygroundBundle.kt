/*
 * Looks up strings by key from a properties bundle, loaded once on first use, and fills their
 * placeholders with MessageFormat.
 */
package com.intellij.ai.playground.core.utils

import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

/**
 * Resolved as the classpath resource messages/AiPlaygroundBundle.properties.
 */
@NonNls
private const val BUNDLE = "messages.AiPlaygroundBundle"

object PlaygroundLLMBundle {
  private val bundle by lazy { java.util.ResourceBundle.getBundle(BUNDLE) }

  /**
   * Throws MissingResourceException when the key is absent from the bundle.
   */
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
    java.text.MessageFormat.format(bundle.getString(key), *params)
}
