// Stand-in for the host IDE platform: holds components that count as showing though they are not in a window.
package com.intellij.ide.ui

import com.intellij.openapi.project.Project
import javax.swing.JComponent
import javax.swing.JPanel

class ShowingContainer private constructor() {
  private val panel = JPanel()

  fun add(component: JComponent) { panel.add(component) }
  fun remove(component: JComponent) { panel.remove(component) }

  companion object {
    private val containers = HashMap<Project?, ShowingContainer>()

    @JvmStatic
    fun getInstance(project: Project?): ShowingContainer = synchronized(containers) { containers.getOrPut(project) { ShowingContainer() } }
  }
}
