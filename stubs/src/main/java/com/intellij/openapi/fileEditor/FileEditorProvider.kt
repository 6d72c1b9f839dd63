// Stand-in for the host IDE platform: file editor states and the providers registered as `com.intellij.fileEditorProvider`.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

enum class FileEditorStateLevel { FULL, UNDO, NAVIGATION }

interface FileEditorState {
  fun canBeMergedWith(otherState: FileEditorState, level: FileEditorStateLevel): Boolean = false
}

/**
 * Only two of the platform's policies exist here; the platform also has policies that hide the
 * default editor or place an editor before or after it.
 */
enum class FileEditorPolicy { NONE, HIDE_OTHER_EDITORS }

interface FileEditorProvider {
  fun accept(project: Project, file: VirtualFile): Boolean
  fun createEditor(project: Project, file: VirtualFile): FileEditor
  fun getEditorTypeId(): String
  fun getPolicy(): FileEditorPolicy

  companion object {
    @JvmField
    val EP_FILE_EDITOR_PROVIDER = ExtensionPointName<FileEditorProvider>("com.intellij.fileEditorProvider")
  }
}

abstract class WeighedFileEditorProvider : FileEditorProvider
