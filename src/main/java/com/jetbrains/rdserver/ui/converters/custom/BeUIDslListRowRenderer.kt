package com.jetbrains.rdserver.ui.converters.custom

import com.intellij.ui.dsl.listCellRenderer.LcrRow
import com.intellij.ui.dsl.listCellRenderer.impl.DefaultUiDslRendererProvider
import java.awt.Component
import javax.swing.JList
import javax.swing.ListCellRenderer

/** Renders UI DSL list rows for a remote client: each row is built as on the host, and the client gets it converted. */
class BeUIDslListRowRenderer<T : Any>(renderContent: LcrRow<T>.() -> Unit) : ListCellRenderer<T> {
  private val rowRenderer = DefaultUiDslRendererProvider().getLcrRenderer(renderContent)

  override fun getListCellRendererComponent(list: JList<out T>, value: T?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component =
    rowRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus)
}
