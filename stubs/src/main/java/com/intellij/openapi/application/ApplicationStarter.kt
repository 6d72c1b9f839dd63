// Stand-in for the host IDE platform: application starters, found by their command in plugin.xml.
package com.intellij.openapi.application

import com.intellij.ide.CliResult

interface ApplicationStarter {
  val requiredModality: Int get() = NOT_IN_EDT
  fun isHeadless(): Boolean = false
  fun premain(args: List<String>) {}
  fun main(args: List<String>)
  fun canProcessExternalCommandLine(): Boolean = false
  suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult =
    throw UnsupportedOperationException("Class ${javaClass.name} must implement `processExternalCommandLine()`")

  companion object {
    const val NON_MODAL: Int = 1
    const val ANY_MODALITY: Int = 2
    const val NOT_IN_EDT: Int = 3
  }
}

abstract class ModernApplicationStarter : ApplicationStarter {
  final override val requiredModality: Int get() = ApplicationStarter.NOT_IN_EDT

  final override fun main(args: List<String>): Unit = throw UnsupportedOperationException("Use start(args)")

  abstract suspend fun start(args: List<String>)
}
