// Stand-in for the host IDE platform: the welcome frame shown when no project is open.
package com.intellij.openapi.wm.impl.welcomeScreen

import com.intellij.openapi.project.ProjectManager
import java.awt.GraphicsEnvironment
import javax.swing.JFrame

object WelcomeFrame {
  private var frame: JFrame? = null

  /** Shows the welcome frame when no project is open (and a screen exists). */
  @JvmStatic
  fun showIfNoProjectOpened() {
    if (ProjectManager.getInstance().openProjects.isNotEmpty() || GraphicsEnvironment.isHeadless()) return
    val welcome = frame ?: JFrame("Welcome").also { frame = it }
    welcome.isVisible = true
  }
}
