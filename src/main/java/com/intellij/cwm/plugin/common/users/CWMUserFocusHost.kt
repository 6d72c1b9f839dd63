package com.intellij.cwm.plugin.common.users

import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.util.reactive.Property

/** Where the lead (the user being followed) has the focus: the file of the lead's editor and the lead's active tool window. */
class CWMUserFocusHost {
  val leadFile = Property<VirtualFile?>(null)
  val leadToolWindowId = Property<String?>(null)

  fun isLeadEditor(editor: Editor): Boolean = editor.virtualFile != null && editor.virtualFile == leadFile.value

  fun getLeadActiveToolWindowId(): String? = leadToolWindowId.value

  companion object {
    fun getInstance(project: Project): CWMUserFocusHost = project.service()
  }
}
