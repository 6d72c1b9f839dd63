package com.jetbrains.thinclient.projectView

import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.rd.ide.model.ThinClientProjectViewPaneModel
import com.jetbrains.rd.ide.model.projectViewPanesModel
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rdclient.connection.ClientSessionListener

/** A backend project view pane as this client shows it. */
class ThinClientProjectViewPaneBinding(val project: Project, val model: ThinClientProjectViewPaneModel)

/** Adds a pane to the project's Project View for each pane the backend offers, while it offers it. */
class ThinClientProjectViewPanesHost : ClientSessionListener {
  override fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
    session.protocol.projectViewPanesModel.panes.view(lifetime) { paneLifetime, _, model ->
      val project = model.projectId.toProject() ?: return@view
      application.invokeLater {
        val pane = ThinClientProjectViewPane(ThinClientProjectViewPaneBinding(project, model))
        ProjectView.getInstance(project).addProjectPane(pane)
        paneLifetime.onTermination { application.invokeLater { ProjectView.getInstance(project).removeProjectPane(pane) } }
      }
    }
  }
}
