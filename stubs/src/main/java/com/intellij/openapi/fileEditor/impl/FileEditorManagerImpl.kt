// Stand-in for the host IDE platform: the editor area with its splitters and tab containers.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.ui.tabs.impl.JBEditorTabs

open class FileEditorManagerImpl(project: Project) : FileEditorManager(project) {
  val splitters: EditorsSplitters = EditorsSplitters()
}

class EditorsSplitters {
  var currentWindow: EditorWindow? = null
}

class EditorWindow(val tabbedPane: EditorTabbedContainer?)

class EditorTabbedContainer(val tabs: JBEditorTabs)
