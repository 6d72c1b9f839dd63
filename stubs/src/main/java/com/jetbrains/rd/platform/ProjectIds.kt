// Stand-in for the host IDE platform: the id of a project in the protocol.
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project

val Project.rdProjectId: String get() = locationHash

/** The open project with this protocol id. */
fun String.toProject(): Project? = com.intellij.openapi.project.ProjectManager.getInstance().openProjects.firstOrNull { it.rdProjectId == this }
