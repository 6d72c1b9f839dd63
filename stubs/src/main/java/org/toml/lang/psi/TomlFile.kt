// Stand-in for the host TOML plug-in: a TOML file's PSI; readers parse its text (e.g. with Jackson's TOML reader).
package org.toml.lang.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileImpl

class TomlFile(project: Project, file: VirtualFile) : PsiFileImpl(project, file)
