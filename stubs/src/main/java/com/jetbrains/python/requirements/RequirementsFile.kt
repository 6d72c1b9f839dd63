// Stand-in for the host Python plug-in: requirements.txt PSI, one element per line; version edits are written back.
package com.jetbrains.python.requirements

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileImpl
import com.jetbrains.python.requirements.psi.impl.NameReqImpl

class RequirementsFile(project: Project, file: VirtualFile) : PsiFileImpl(project, file) {
  /**
   * Builds new elements from the text on each call; platform PSI returns the same elements until
   * the file changes.
   */
  override fun getChildren(): Array<PsiElement> {
    val text = getText()
    var offset = 0
    return text.split('\n').mapNotNull { line ->
      val start = offset
      offset += line.length + 1
      when {
        line.isBlank() -> null
        line.trimStart().startsWith("#") -> RequirementsComment(this, line)
        else -> NameReqImpl(this, start, line.trimEnd('\r'))
      }
    }.toTypedArray()
  }
}

class RequirementsComment(private val file: PsiFile, private val text: String) : PsiComment {
  override fun getProject(): Project = file.project
  override fun getText(): String = text
  override fun getContainingFile(): PsiFile = file
}
