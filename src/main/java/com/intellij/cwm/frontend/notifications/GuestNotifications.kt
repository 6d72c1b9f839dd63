/*
 * Shows the guest an information balloon, in the shared following group of that project, saying
 * that following has stopped.
 */
package com.intellij.cwm.frontend.notifications

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.users.UserNotifications
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project

object GuestNotifications {
  fun showFollowingStoppedNotification(project: Project) {
    Notification(UserNotifications.GROUP_ID, CodeWithMeCommonBundle.message("notification.following.stopped"), NotificationType.INFORMATION)
      .notify(project)
  }
}
