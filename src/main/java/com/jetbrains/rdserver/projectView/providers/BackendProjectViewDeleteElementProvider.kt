/*
 * Deletes the PSI elements taken from the data context; deletion is offered only when that element
 * array is present and not empty.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys

/** Deletes the PSI elements selected in a client's Project View. */
object BackendProjectViewDeleteElementProvider : DeleteProvider {
  override fun canDeleteElement(dataContext: DataContext): Boolean = !dataContext.getData(LangDataKeys.PSI_ELEMENT_ARRAY).isNullOrEmpty()

  override fun deleteElement(dataContext: DataContext) {
    // Elements are deleted in array order; a null array deletes nothing.
    dataContext.getData(LangDataKeys.PSI_ELEMENT_ARRAY)?.forEach { it.delete() }
  }
}
