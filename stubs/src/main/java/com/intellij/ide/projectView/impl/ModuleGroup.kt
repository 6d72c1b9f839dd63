// Stand-in for the host IDE platform: module groups and the modules a Project View value belongs to.
package com.intellij.ide.projectView.impl

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class ModuleGroup(val groupPath: List<String>) {
  companion object {
    @JvmField
    val ARRAY_DATA_KEY: DataKey<Array<ModuleGroup>> = DataKey.create("moduleGroup.array")
  }
}

/** The module itself when the value is a module. */
fun moduleContext(project: Project, value: Any?): Module? = value as? Module

fun moduleContexts(project: Project, values: Array<out Any>): List<Module> = values.mapNotNull { moduleContext(project, it) }
