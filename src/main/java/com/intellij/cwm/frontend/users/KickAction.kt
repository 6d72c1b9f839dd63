/*
 * Builds a menu action that removes a user from a hosted session by firing the session's kickUser
 * signal with that user's id.
 */
package com.intellij.cwm.frontend.users

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.thinclient.unattendedHost.ThinClientUnattendedHostControlHost.HostSession

internal fun createKickAction(session: HostSession, user: RdUserModel): AnAction =
  object : DumbAwareAction(CodeWithMeCommonBundle.message("action.kick")) {
    // Being dumb-aware, the action stays usable while indexes are built. The id is read from the
    // captured user model only when the action runs.
    override fun actionPerformed(e: AnActionEvent) = session.kickUser.fire(user.userId)
  }
