package com.jetbrains.rdserver.projectView

import com.intellij.ide.IdeView
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem

/** The IDE view of a client's Project View selection: the selected directories, or the directories of the selected files. */
class BackendIdeView(private val psiItems: () -> List<PsiFileSystemItem>?) : IdeView {
  override fun getDirectories(): Array<PsiDirectory> =
    psiItems().orEmpty().mapNotNull { it as? PsiDirectory ?: (it as? PsiFile)?.containingDirectory }.distinct().toTypedArray()

  override fun getOrChooseDirectory(): PsiDirectory? = getDirectories().singleOrNull()
}
