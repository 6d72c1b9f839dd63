// Stand-in for the host IDE platform: the history of opened editors.
package com.intellij.openapi.fileEditor.impl

object EditorHistoryManager {
  /** A file kept in the editor history though it is not a local file. */
  interface IncludeInEditorHistoryFile
}
