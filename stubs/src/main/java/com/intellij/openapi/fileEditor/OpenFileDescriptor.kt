// Stand-in for the host IDE platform: a place in a file to navigate to.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable

open class OpenFileDescriptor(val project: Project, val file: VirtualFile, val line: Int, val column: Int) : Navigatable
