// Stand-in for the host IDE platform: the scope an analysis runs over.
package com.intellij.analysis

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.vfs.VirtualFile

class AnalysisScope(val module: Module) {
  fun contains(file: VirtualFile): Boolean = ModuleUtilCore.findModuleForFile(file, module.project) == module
}
