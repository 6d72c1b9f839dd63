package com.jetbrains.rdserver.editors

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

/** Keeps a client's copy of one editor in step; [textControlId] names that copy on the client. */
class BackendEditorSynchronizer(val textControlId: String)

object BackendEditorHost {
  private val SYNCHRONIZER_KEY = Key.create<BackendEditorSynchronizer>("rdserver.editor.synchronizer")

  fun getSynchronizer(editor: Editor): BackendEditorSynchronizer? = editor.getUserData(SYNCHRONIZER_KEY)

  fun bind(editor: Editor, textControlId: String) = editor.putUserData(SYNCHRONIZER_KEY, BackendEditorSynchronizer(textControlId))
}

val Editor.textControlId: String? get() = BackendEditorHost.getSynchronizer(this)?.textControlId
