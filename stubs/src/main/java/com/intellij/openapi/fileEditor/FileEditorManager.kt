// Stand-in for the host IDE platform: opens files in the editors of the registered file editor providers.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

@Service(Service.Level.PROJECT)
open class FileEditorManager(private val project: Project) {
  private val openEditors = LinkedHashMap<VirtualFile, List<FileEditor>>()

  var selectedEditor: FileEditor? = null
    private set

  val openFiles: Array<VirtualFile> get() = synchronized(openEditors) { openEditors.keys.toTypedArray() }

  val allEditors: Array<FileEditor> get() = synchronized(openEditors) { openEditors.values.flatten().toTypedArray() }

  /** Opens the file (once) in the editors of the providers that accept it; a provider with HIDE_OTHER_EDITORS leaves out the rest. */
  fun openFile(file: VirtualFile, focusEditor: Boolean): Array<FileEditor> {
    val editors = synchronized(openEditors) {
      openEditors.getOrPut(file) {
        val providers = FileEditorProvider.EP_FILE_EDITOR_PROVIDER.extensionList.filter { it.accept(project, file) }
        providers.filter { it.getPolicy() == FileEditorPolicy.HIDE_OTHER_EDITORS }.ifEmpty { providers }.map { it.createEditor(project, file) }
      }
    }
    if (focusEditor && editors.isNotEmpty()) selectedEditor = editors.first()
    return editors.toTypedArray()
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FileEditorManager = project.service()
  }
}
