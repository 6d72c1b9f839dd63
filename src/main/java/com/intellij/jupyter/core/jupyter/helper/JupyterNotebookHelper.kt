package com.intellij.jupyter.core.jupyter.helper

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.readText

/** A notebook as its file holds it; trust by hash is taken over [text]. */
class JupyterNotebook(val file: VirtualFile, val text: String)

fun Editor.getNotebookFileOrNull(): VirtualFile? = virtualFile?.takeIf { it.extension == "ipynb" }

fun Editor.getNotebookOrNull(): JupyterNotebook? = getNotebookFileOrNull()?.getNotebookOrNull()

fun VirtualFile.getNotebookOrNull(): JupyterNotebook? =
  if (extension == "ipynb" && isValid) JupyterNotebook(this, readText()) else null
