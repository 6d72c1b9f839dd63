/*
 * Helpers shared by the rdserver tests. testProject makes a new temporary folder on each call, so
 * every test opens its own project; clientSession builds a remote app session and a project
 * session over it, adding the project session to the app session's list.
 */
package com.jetbrains.rdserver

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSessionImpl
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientProjectSessionImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import java.nio.file.Files

/** A project over a new folder holding the file src/A.txt. */
fun testProject(): Project {
  val dir = Files.createTempDirectory("rdserver")
  Files.createDirectories(dir.resolve("src"))
  Files.writeString(dir.resolve("src/A.txt"), "a")
  return ProjectManager.getInstance().loadAndOpenProject(dir)
}

fun clientSession(project: Project, id: String, controller: Boolean): ClientProjectSession {
  val app = ClientAppSessionImpl(ClientId(id), isLocal = false, isController = controller)
  return ClientProjectSessionImpl(app, project).also { app.projectSessions.add(it) }
}
