// Stand-in for the host IDE platform: virtual file look-ups of folders and PSI.
package com.intellij.openapi.vfs

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

fun VirtualFile.findDirectory(relativePath: String): VirtualFile? = findFileByRelativePath(relativePath)?.takeIf { it.isDirectory }

fun VirtualFile.findPsiFile(project: Project): PsiFile? = PsiManager.getInstance(project).findFile(this)
