// Stand-in for the host IDE platform: Swing helpers.
package com.intellij.util.ui

import java.awt.Component
import javax.swing.JRootPane
import javax.swing.SwingUtilities

object UIUtil {
  @JvmStatic fun invokeAndWaitIfNeeded(runnable: Runnable) =
    if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeAndWait(runnable)

  /** The component and its children, in pre-order. */
  @JvmStatic fun uiTraverser(root: Component?): UiTraverser = UiTraverser(root)

  class UiTraverser(private val root: Component?) {
    fun preOrderDfsTraversal(): com.intellij.util.containers.JBIterable<Component> =
      com.intellij.util.containers.JBIterable(sequence {
        suspend fun SequenceScope<Component>.visit(c: Component) {
          yield(c)
          (c as? java.awt.Container)?.components?.forEach { visit(it) }
        }
        root?.let { visit(it) }
      }.asIterable())
  }

  @JvmStatic fun layoutRecursively(component: Component) {
    component.doLayout()
    (component as? java.awt.Container)?.components?.forEach { layoutRecursively(it) }
  }

  @JvmStatic fun toAlpha(color: java.awt.Color, alpha: Int): java.awt.Color = java.awt.Color(color.red, color.green, color.blue, alpha.coerceIn(0, 255))

  @JvmStatic fun getRootPane(c: Component?): JRootPane? = c?.let { SwingUtilities.getRootPane(it) }

  private const val SHOWING_KEY = "UIUtil.markAsShowing"
  private const val FOSTER_PARENT_KEY = "UIUtil.fosterParent"

  /** Makes the component count as showing (or no longer) though it is in no window. */
  @JvmStatic fun markAsShowing(component: javax.swing.JComponent, value: Boolean) = component.putClientProperty(SHOWING_KEY, if (value) true else null)

  @JvmStatic fun setFosterParent(component: javax.swing.JComponent, parent: Component?) = component.putClientProperty(FOSTER_PARENT_KEY, parent)
  @JvmStatic fun setFosterParent(window: java.awt.Window, parent: Component?) { (window as? javax.swing.RootPaneContainer)?.rootPane?.let { setFosterParent(it, parent) } }

  /** Where the mnemonic marker '&' stands in the text, which is the mnemonic's index once the marker is removed; -1 without one. */
  @JvmStatic fun getDisplayMnemonicIndex(text: String): Int = text.indexOf('&').takeIf { it >= 0 && it < text.length - 1 } ?: -1

  @JvmStatic fun removeMnemonic(text: String): String = getDisplayMnemonicIndex(text).let { if (it < 0) text else text.removeRange(it, it + 1) }
}
