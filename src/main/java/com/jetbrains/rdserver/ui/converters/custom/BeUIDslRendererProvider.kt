/*
 * Picks the list cell renderer for UI DSL rows, using BeUIDslListRowRenderer when the current
 * client ID is not the local one and the inherited default otherwise.
 */
package com.jetbrains.rdserver.ui.converters.custom

import com.intellij.codeWithMe.ClientId
import com.intellij.ui.dsl.listCellRenderer.LcrRow
import com.intellij.ui.dsl.listCellRenderer.impl.DefaultUiDslRendererProvider
import javax.swing.ListCellRenderer

class BeUIDslRendererProvider : DefaultUiDslRendererProvider() {

  /**
   * Checked on every call, so the choice follows whichever client is current when the renderer is
   * requested.
   */
  private fun isApplicable(): Boolean = !ClientId.isCurrentlyUnderLocalId

  override fun <T : Any> getLcrRenderer(renderContent: LcrRow<T>.() -> Unit): ListCellRenderer<T> {
    return if (isApplicable()) {
      BeUIDslListRowRenderer(renderContent)
    }
    else {
      super.getLcrRenderer(renderContent)
    }
  }
}
