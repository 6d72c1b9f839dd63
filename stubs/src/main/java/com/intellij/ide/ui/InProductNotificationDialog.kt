// Stand-in for the host IDE platform: the in-product notification dialog; the stand-in host shows no dialogs, so it is not enabled.
package com.intellij.ide.ui

import com.intellij.openapi.project.Project

class InProductNotificationDialog(private val project: Project?, private val count: Int, private val time: Long) {
  fun show() {}
  fun handleAction() {}

  companion object {
    @JvmStatic fun enabled(): Boolean = false
  }
}
