/*
 * Decides and records whether the notebook in an editor is trusted, storing trust through
 * JupyterHashTrustManager. isTrusted reads the stored trust after moving any path-based mark into
 * it. trust saves the notebook and then rebuilds web outputs.
 */
package com.intellij.jupyter.core.jupyter.trust

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebOutputApi
import com.intellij.jupyter.core.jupyter.helper.getNotebookFileOrNull
import com.intellij.jupyter.core.jupyter.helper.getNotebookOrNull
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl

object JupyterTrustManager {
  fun isTrusted(editor: Editor): Boolean {
    // Editors without a notebook always count as untrusted.
    val notebook = editor.getNotebookOrNull() ?: return false
    val filePathTrustManager = JupyterFileTrustManager.getForEditor(editor)
    // A path-based trust mark is migrated to hash-based trust and then cleared
    if (filePathTrustManager != null && filePathTrustManager.trusted) {
      JupyterHashTrustManager.saveTrustedNotebook(notebook)
      // Clearing the mark makes the migration run once; later calls read only the saved notebook
      // trust.
      filePathTrustManager.trusted = false
    }
    return JupyterHashTrustManager.getIsTrusted(notebook)
  }

  fun trust(editor: Editor) {
    // Editors lacking a notebook file or parsed notebook are skipped without saving anything.
    val file = editor.getNotebookFileOrNull() ?: return
    val notebook = file.getNotebookOrNull() ?: return
    JupyterHashTrustManager.saveTrustedNotebook(notebook)
    (editor as? EditorImpl)?.let { recreateWebOutputs(it) }
  }


  fun recreateWebOutputs(editor: EditorImpl) {
    JupyterWebOutputApi.reinstallWebOutputApi(editor)
    // The refresh is skipped when the editor has no cell inlay manager.
    NotebookCellInlayManager.get(editor)?.refresh()
  }
}
