// Stand-in for the host IDE platform: list cell renderers described with the UI DSL.
package com.intellij.ui.dsl.listCellRenderer

import com.intellij.openapi.components.service
import javax.swing.ListCellRenderer

/** One rendered row: its [value] and the texts it shows. */
interface LcrRow<T> {
  val value: T
  fun text(text: String)
}

interface UiDslRendererProvider {
  fun <T : Any> getLcrRenderer(renderContent: LcrRow<T>.() -> Unit): ListCellRenderer<T>

  companion object {
    @JvmStatic
    fun getInstance(): UiDslRendererProvider = service()
  }
}
