// Stand-in for the host IDE platform: message dialogs (headless: the message goes to the log).
package com.intellij.openapi.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import javax.swing.Icon

object Messages {
  private val LOG = Logger.getInstance(Messages::class.java)

  @JvmStatic
  fun getErrorIcon(): Icon = AllIcons.General.BalloonError

  @JvmStatic
  fun showMessageDialog(project: Project?, message: String, title: String?, icon: Icon?) {
    LOG.warn("$title: $message")
  }
}
