// Stand-in for the host IDE platform: the editor implementation, over a file.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile

open class EditorImpl(private val myProject: Project?, private val myFile: VirtualFile?) : UserDataHolderBase(), Editor {
  override fun getProject(): Project? = myProject
  override fun getVirtualFile(): VirtualFile? = myFile
}
