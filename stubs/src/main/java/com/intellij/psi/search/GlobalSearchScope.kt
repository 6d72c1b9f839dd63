// Stand-in for the host IDE platform: search scopes over sets of files.
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class GlobalSearchScope(val project: Project?) {
  abstract fun contains(file: VirtualFile): Boolean

  class FilesScope(project: Project?, val files: Set<VirtualFile>) : GlobalSearchScope(project) {
    override fun contains(file: VirtualFile): Boolean = file in files

    companion object {
      @JvmStatic
      fun filesScope(project: Project, files: Collection<VirtualFile>): GlobalSearchScope = FilesScope(project, files.toSet())
    }
  }
}
