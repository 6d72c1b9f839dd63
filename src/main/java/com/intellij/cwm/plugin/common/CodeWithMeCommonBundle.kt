/*
 * Looks up localized texts and reports whether the collaboration features are switched on in the
 * registry.
 */
package com.intellij.cwm.plugin.common

import com.intellij.openapi.util.registry.Registry
import java.text.MessageFormat
import java.util.ResourceBundle

object CodeWithMeCommonBundle {
  /**
   * Loaded lazily, so the resource bundle is read only when the first message is requested.
   */
  private val bundle by lazy { ResourceBundle.getBundle("messages.CodeWithMeCommonBundle") }

  /**
   * A missing key makes getString throw MissingResourceException. The params fill the {0}, {1}
   * placeholders of the pattern in order.
   */
  fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}

object CodeWithMeAvailabilityService {
  /** Collaboration features are on unless the registry switches them off. */
  fun isAvailable(): Boolean = Registry.`is`("codeWithMe.enabled", true)
}
