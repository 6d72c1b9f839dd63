// Stand-in for the host IDE platform: renders UI DSL rows as labels.
package com.intellij.ui.dsl.listCellRenderer.impl

import com.intellij.ui.dsl.listCellRenderer.LcrRow
import com.intellij.ui.dsl.listCellRenderer.UiDslRendererProvider
import java.awt.Component
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer

/**
 * Renders each row as a bare JLabel of the space-joined texts and sets only the selection
 * foreground, whereas the platform renderer also paints the selection background.
 */
open class DefaultUiDslRendererProvider : UiDslRendererProvider {
  override fun <T : Any> getLcrRenderer(renderContent: LcrRow<T>.() -> Unit): ListCellRenderer<T> = ListCellRenderer { list, value, _, isSelected, _ ->
    val label = JLabel()
    if (value != null) {
      val texts = ArrayList<String>()
      object : LcrRow<T> {
        override val value: T = value
        override fun text(text: String) { texts.add(text) }
      }.renderContent()
      label.text = texts.joinToString(" ")
    }
    if (isSelected) label.foreground = list.selectionForeground
    label as Component
  }
}
