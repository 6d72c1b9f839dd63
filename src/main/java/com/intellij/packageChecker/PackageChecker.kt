/*
 * Reads localized messages from the PackageCheckerBundle resource bundle and reads the checker's
 * tuning values from the IDE registry.
 */
package com.intellij.packageChecker

import com.intellij.openapi.util.registry.Registry
import java.text.MessageFormat
import java.util.ResourceBundle

object PackageCheckerBundle {
  private const val BUNDLE = "messages.PackageCheckerBundle"

  /**
   * The bundle is looked up on each call; params fill the MessageFormat placeholders {0}, {1} and
   * so on.
   */
  fun message(key: String, vararg params: Any?): String =
    MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), *params)
}

object RegistryKeys {
  /**
   * Each getter reads the registry anew, so a changed value applies on the next read.
   */
  val depthLimitOfTransitiveDependencies: Int
    get() = Registry.intValue("packageChecker.transitive.dependencies.depth.limit")

  val enablePipEnvTransitiveDependencies: Boolean
    get() = Registry.`is`("packageChecker.pipenv.transitive.dependencies")

  val vulnerabilitiesServerUrl: String
    get() = Registry.stringValue("packageChecker.vulnerabilities.server.url")
}
