/*
 * Connects playground files to the platform's editor system. accept admits only
 * AiPlaygroundVirtualFile, createEditor wraps that file in an AiPlaygroundEditor, and
 * HIDE_OTHER_EDITORS keeps other providers' editors out of that tab.
 */
package com.intellij.ai.playground.core.editor

import com.intellij.ai.playground.core.file.AiPlaygroundVirtualFile
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.WeighedFileEditorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class AiPlaygroundFileEditorProvider: WeighedFileEditorProvider(), DumbAware {
  override fun accept(project: Project, file: VirtualFile): Boolean {
    return file is AiPlaygroundVirtualFile
  }

  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    // The cast relies on accept having admitted only AiPlaygroundVirtualFile instances.
    return AiPlaygroundEditor(project, file as AiPlaygroundVirtualFile)
  }

  override fun getEditorTypeId(): String {
    return "ai-playground-editor"
  }

  override fun getPolicy(): FileEditorPolicy {
    return FileEditorPolicy.HIDE_OTHER_EDITORS
  }
}
