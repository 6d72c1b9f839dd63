package com.jetbrains.rdclient.client

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rdserver.core.protocol as sessionProtocol

/** The protocol of the session: the same one the host side reads. */
val ClientAppSession.protocol: IProtocol get() = sessionProtocol

/** This client's session of the project. */
fun getFrontendProjectSession(project: Project): ClientProjectSession =
  ClientSessionsManager.getAppSessions().firstNotNullOfOrNull { app -> app.projectSessions.firstOrNull { it.project == project } }
  ?: error("No session for project ${project.name}")

fun getProtocolModel(projectSession: ClientProjectSession): IProtocol = com.jetbrains.rdserver.core.getProtocolModel(projectSession)
