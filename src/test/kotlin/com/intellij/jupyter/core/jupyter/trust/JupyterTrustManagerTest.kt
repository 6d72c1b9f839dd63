/*
 * Tests notebook trust. Trust is tied to a notebook's content rather than to an editor object, and
 * it is lost when that content changes. The second test checks two more things. An old per-file
 * trusted flag is turned into content trust. Trusting a notebook switches its web outputs to
 * trusted and refreshes its inlays.
 */
package com.intellij.jupyter.core.jupyter.trust

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebOutputApi
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.vfs.LocalFileSystem
import java.io.File
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class JupyterTrustManagerTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Writes the text to a file in the temporary directory and opens an editor on it without a
   * project.
   */
  private fun editorOf(name: String, text: String): EditorImpl {
    val file = File(dir.toFile(), name).apply { writeText(text) }
    return EditorImpl(null, LocalFileSystem.getInstance().findFileByIoFile(file))
  }

  @Test
  fun `trust holds for the same content only`() {
    val editor = editorOf("a.ipynb", """{"cells": [], "id": "trust-same-content"}""")
    assertFalse(JupyterTrustManager.isTrusted(editor))
    JupyterTrustManager.trust(editor)
    assertTrue(JupyterTrustManager.isTrusted(editor))
    // A second editor on the same file is trusted too, so trust follows the file's content and not
    // the editor.
    assertTrue(JupyterTrustManager.isTrusted(EditorImpl(null, editor.virtualFile)))
    // Changing the cells changes the content, so trust is lost even though the id stays the same.
    editor.virtualFile!!.setBinaryContent("""{"cells": [1], "id": "trust-same-content"}""".toByteArray())
    assertFalse(JupyterTrustManager.isTrusted(editor))

    // A non-notebook file is not trusted, and neither is an editor with no file.
    assertFalse(JupyterTrustManager.isTrusted(editorOf("a.txt", "text")))
    assertFalse(JupyterTrustManager.isTrusted(EditorImpl(null, null)))
  }

  @Test
  fun `path trust moves to hash trust, and trusting rebuilds web outputs and inlays`() {
    val editor = editorOf("b.ipynb", """{"cells": [], "id": "path-migration"}""")
    JupyterFileTrustManager.getForEditor(editor)!!.trusted = true
    assertTrue(JupyterTrustManager.isTrusted(editor))
    // Checking trust consumed the per-file flag: the flag now reads false while the notebook stays
    // trusted.
    assertFalse(JupyterFileTrustManager.getForEditor(editor)!!.trusted)
    assertTrue(JupyterTrustManager.isTrusted(editor))

    val other = editorOf("c.ipynb", """{"cells": [], "id": "rebuild-outputs"}""")
    val inlays = NotebookCellInlayManager.install(other)
    JupyterWebOutputApi.reinstallWebOutputApi(other)
    // Web outputs installed before trust start out untrusted.
    assertFalse(JupyterWebOutputApi.getWebOutputApi(other)!!.trusted)
    JupyterTrustManager.trust(other)
    assertTrue(JupyterWebOutputApi.getWebOutputApi(other)!!.trusted)
    // Trusting raises the inlay manager's modification count by exactly one.
    assertEquals(1, inlays.modificationCount)
  }
}
