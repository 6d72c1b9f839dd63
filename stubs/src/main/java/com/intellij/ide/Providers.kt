// Stand-in for the host IDE platform: copy/cut/paste/delete providers, the IDE view and the copy-paste delegator.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import javax.swing.JComponent

interface CopyProvider {
  fun performCopy(dataContext: DataContext)
  fun isCopyEnabled(dataContext: DataContext): Boolean
}

interface CutProvider {
  fun performCut(dataContext: DataContext)
  fun isCutEnabled(dataContext: DataContext): Boolean
}

interface PasteProvider {
  fun performPaste(dataContext: DataContext)
  fun isPasteEnabled(dataContext: DataContext): Boolean
}

interface DeleteProvider {
  fun deleteElement(dataContext: DataContext)
  fun canDeleteElement(dataContext: DataContext): Boolean
}

/** Where new elements go: the directories of the view's selection. */
interface IdeView {
  fun getDirectories(): Array<PsiDirectory>
  fun getOrChooseDirectory(): PsiDirectory?
}

/** Copies or cuts the selected elements into the element clipboard of the project, and reports what is there. */
open class CopyPasteDelegator(private val project: Project, private val component: JComponent) {
  protected open fun getSelectedElements(): Array<PsiElement> = emptyArray()

  private var clipboard: Pair<List<PsiElement>, Boolean>? = null

  private val copy = object : CopyProvider {
    override fun performCopy(dataContext: DataContext) { clipboard = getSelectedElements().toList() to false }
    override fun isCopyEnabled(dataContext: DataContext) = getSelectedElements().isNotEmpty()
  }
  private val cut = object : CutProvider {
    override fun performCut(dataContext: DataContext) { clipboard = getSelectedElements().toList() to true }
    override fun isCutEnabled(dataContext: DataContext) = getSelectedElements().isNotEmpty()
  }
  private val paste = object : PasteProvider {
    override fun performPaste(dataContext: DataContext) { if (clipboard?.second == true) clipboard = null }
    override fun isPasteEnabled(dataContext: DataContext) = clipboard != null
  }

  fun getCopyProvider(): CopyProvider = copy
  fun getCutProvider(): CutProvider = cut
  fun getPasteProvider(): PasteProvider = paste
}
