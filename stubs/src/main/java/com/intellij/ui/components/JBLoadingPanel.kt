// Stand-in for the host IDE platform: a panel that shows a loading text until its content is there.
package com.intellij.ui.components

import com.intellij.openapi.Disposable
import java.awt.BorderLayout
import java.awt.Component
import java.awt.LayoutManager
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants

open class JBLoadingPanel(manager: LayoutManager?, @Suppress("UNUSED_PARAMETER") parent: Disposable) : JPanel(BorderLayout()) {
  val contentPanel: JPanel = JPanel(manager)
  private val loadingLabel = JLabel("Loading...", SwingConstants.CENTER)

  init {
    super.add(contentPanel, BorderLayout.CENTER, -1)
  }

  val isLoading: Boolean get() = loadingLabel.parent != null

  /**
   * The content is swapped out for a plain text label here, while the platform panel keeps it in
   * place and paints a loading layer over it.
   */
  fun startLoading() {
    if (isLoading) return
    super.remove(contentPanel)
    super.add(loadingLabel, BorderLayout.CENTER, -1)
    revalidate()
  }

  fun stopLoading() {
    if (!isLoading) return
    super.remove(loadingLabel)
    super.add(contentPanel, BorderLayout.CENTER, -1)
    revalidate()
  }

  override fun addImpl(comp: Component, constraints: Any?, index: Int) {
    if (comp === contentPanel || comp === loadingLabel) super.addImpl(comp, constraints, index)
    else contentPanel.add(comp, constraints, index)
  }
}
