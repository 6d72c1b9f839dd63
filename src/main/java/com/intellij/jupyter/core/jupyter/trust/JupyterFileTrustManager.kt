/*
 * Marks notebooks as trusted by their file path in one concurrent set shared across instances.
 * Each instance carries only a path, so instances made by separate getForEditor calls for the same
 * file read and write the same flag.
 */
package com.intellij.jupyter.core.jupyter.trust

import com.intellij.jupyter.core.jupyter.helper.getNotebookFileOrNull
import com.intellij.openapi.editor.Editor
import java.util.concurrent.ConcurrentHashMap

/** The older trust mark, kept by notebook file path. */
class JupyterFileTrustManager private constructor(private val path: String) {
  var trusted: Boolean
    get() = path in trustedPaths
    set(value) {
      if (value) trustedPaths.add(path) else trustedPaths.remove(path)
    }

  companion object {
    private val trustedPaths = ConcurrentHashMap.newKeySet<String>()

    /**
     * Returns null when the editor shows no .ipynb file.
     */
    fun getForEditor(editor: Editor): JupyterFileTrustManager? =
      editor.getNotebookFileOrNull()?.let { JupyterFileTrustManager(it.path) }
  }
}
