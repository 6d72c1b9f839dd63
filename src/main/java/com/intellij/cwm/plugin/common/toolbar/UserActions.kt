/*
 * Builds the per-user menu actions for jumping, following, stopping and full sync on top of
 * UserManager, plus helpers for user display text. Each action recomputes its enabled state on
 * every update from the manager's current lead and its cwmActionsAllowed flag. Each click calls
 * back into the manager.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle.message
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.codeWithMe.model.RdUserModel

object CodeWithMeUsersGroup {
  fun getName(user: RdUserModel): String = user.name

  /**
   * Empty text gives an empty string, and any other text is wrapped in parentheses, so "host"
   * gives "(host)".
   */
  fun getAdditionText(user: RdUserModel, text: String): String = if (text.isEmpty()) "" else "($text)"

  /**
   * Empty info always yields the bare name, even for html. Otherwise html wraps the text as
   * <html>name <i>info</i></html>, while plain text joins name and info with a space.
   */
  fun getNameWithInfo(user: RdUserModel, info: String, html: Boolean): String = when {
    info.isEmpty() -> getName(user)
    html -> "<html>${getName(user)} <i>$info</i></html>"
    else -> "${getName(user)} $info"
  }
}

private fun userAction(text: String, enabled: () -> Boolean, perform: () -> Unit): AnAction = object : DumbAwareAction(text) {
  // The lambda runs on each update, so the enabled state follows the manager's current state
  // instead of the state at creation.
  override fun update(e: AnActionEvent) { e.presentation.isEnabled = enabled() }
  override fun actionPerformed(e: AnActionEvent) = perform()
}

fun createActionGroup(userManager: UserManager, user: RdUserModel): ActionGroup = DefaultActionGroup(userManager.createUserActions(user))

fun createJumpToAction(userManager: UserManager, user: RdUserModel): AnAction =
  userAction(message("action.jump.to"), { userManager.cwmActionsAllowed }) { userManager.jumpTo(user) }

/**
 * Disabled when this user is already the lead, so following the current lead again is not offered.
 */
fun createFollowAction(userManager: UserManager, user: RdUserModel): AnAction =
  userAction(message("action.follow"), { userManager.cwmActionsAllowed && userManager.lead.value != user }) { userManager.startFollowing(user) }

/**
 * Enabled only for the current lead. The click calls stopFollowingOrSync, which takes no user.
 */
fun createStopFollowingAction(userManager: UserManager, user: RdUserModel): AnAction =
  userAction(message("action.stop.following"), { userManager.lead.value == user }) { userManager.stopFollowingOrSync() }

/**
 * Offered only when actions are allowed and full sync with this user is not already on.
 */
fun createFullSyncAction(userManager: UserManager, user: RdUserModel): AnAction =
  userAction(message("action.full.sync"), { userManager.cwmActionsAllowed && !userManager.isFullSyncWith(user) }) { startFullSync(userManager, user) }

/** Full sync: this side follows [user] and asks [user] to follow back. */
fun startFullSync(userManager: UserManager, user: RdUserModel) {
  userManager.startFollowing(user)
  // Sent only after this side has started following, with the flag set to true.
  userManager.requestFollowing(user, true)
}
