// Stand-in for the host IDE platform: the editor implementation, over a file.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile

open class EditorImpl(private val myProject: Project?, private val myFile: VirtualFile?) : UserDataHolderBase(), Editor {
  override fun getProject(): Project? = myProject
  override fun getVirtualFile(): VirtualFile? = myFile

  private val contentComponent = EditorComponentImpl(this)
  override fun getContentComponent(): javax.swing.JComponent = contentComponent

  var editorKind: com.intellij.openapi.editor.EditorKind = com.intellij.openapi.editor.EditorKind.MAIN_EDITOR
  val scrollPane: javax.swing.JScrollPane = javax.swing.JScrollPane(contentComponent)
  /** The editor's whole panel, holding its scroll pane. */
  val component: javax.swing.JComponent = javax.swing.JPanel(java.awt.BorderLayout()).apply { add(scrollPane) }
  var isPaintingSuppressed: Boolean = false
    private set

  fun suppressPainting(suppress: Boolean) {
    isPaintingSuppressed = suppress
    if (!suppress) contentComponent.repaint()
  }

  /** The stand-in lays text out in lines 16 px high and columns 8 px wide. */
  fun xyToLogicalPosition(point: java.awt.Point): com.intellij.openapi.editor.LogicalPosition =
    com.intellij.openapi.editor.LogicalPosition(point.y / 16, point.x / 8)
}
