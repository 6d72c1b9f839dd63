// Stand-in for the host IDE platform: the status bar of a project frame.
package com.intellij.openapi.wm

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project

interface StatusBar {
  val project: Project?
  val currentEditor: FileEditor?
}
