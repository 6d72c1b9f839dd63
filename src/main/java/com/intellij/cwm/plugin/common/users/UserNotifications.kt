/*
 * Shows following balloons in one notification group. One is a follow request the user may accept
 * with a single action, and the other says that following moved from one user to another.
 */
package com.intellij.cwm.plugin.common.users

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserModel

object UserNotifications {
  /**
   * The guest's following-stopped balloon uses this same group.
   */
  const val GROUP_ID: String = "CodeWithMe.Following"

  /** A forced request is followed at once; otherwise the user is asked. */
  fun askForFollowOtherUser(project: Project, user: RdUserModel, force: Boolean, follow: () -> Unit) {
    // A forced request runs follow at once and returns without showing a balloon.
    if (force) return follow()
    // The Follow action expires the balloon after it runs, so follow cannot be triggered twice
    // from the same balloon.
    Notification(GROUP_ID, CodeWithMeCommonBundle.message("notification.follow.request", user.name), NotificationType.INFORMATION)
      .addAction(NotificationAction.createSimpleExpiring(CodeWithMeCommonBundle.message("action.follow")) { follow() })
      .notify(project)
  }

  fun showFollowingRetargetNotification(project: Project, fromUser: RdUserModel, toUser: RdUserModel) {
    Notification(GROUP_ID, CodeWithMeCommonBundle.message("notification.following.retarget", fromUser.name, toUser.name),
                 NotificationType.INFORMATION).notify(project)
  }
}
