// Stand-in for the host notebooks plug-in: the manager of a notebook editor's cell inlays.
package com.intellij.notebooks.visualization

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key

class NotebookCellInlayManager private constructor(val editor: EditorImpl) {
  /** Counts the rebuilds of the inlays. */
  var modificationCount: Long = 0
    private set

  fun refresh() {
    modificationCount++
  }

  companion object {
    private val KEY = Key.create<NotebookCellInlayManager>("NotebookCellInlayManager")

    fun install(editor: EditorImpl): NotebookCellInlayManager = NotebookCellInlayManager(editor).also { editor.putUserData(KEY, it) }

    fun get(editor: Editor): NotebookCellInlayManager? = editor.getUserData(KEY)
  }
}
