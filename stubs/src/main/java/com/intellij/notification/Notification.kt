// Stand-in for the host IDE platform: notifications, delivered to the Notifications topic and written to the log.
package com.intellij.notification

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

enum class NotificationType { INFORMATION, WARNING, ERROR }

open class Notification(val groupId: String, val content: String, val type: NotificationType) {
  var title: String = ""
    private set

  constructor(groupId: String, title: String, content: String, type: NotificationType) : this(groupId, content, type) {
    this.title = title
  }

  val actions: MutableList<AnAction> = mutableListOf()
  var isExpired: Boolean = false; private set

  fun addAction(action: AnAction) = apply { actions += action }
  fun expire() { isExpired = true }

  fun notify(project: Project?) {
    Logger.getInstance(Notification::class.java).info("[$groupId] $content")
    // Unlike the host, this does not go through Notifications.Bus, so the manager never lists the
    // notification.
    project?.messageBus?.syncPublisher(Notifications.TOPIC)?.notify(this)
  }
}

interface Notifications {
  fun notify(notification: Notification)

  companion object {
    @JvmField val TOPIC: Topic<Notifications> = Topic.create("Notifications", Notifications::class.java)
  }

  object Bus {
    /** Shows an application-level notification: the manager keeps it until it expires. */
    @JvmStatic fun notify(notification: Notification) {
      NotificationsManager.getNotificationsManager().shown += notification
      notification.notify(null)
    }
  }
}

abstract class NotificationAction(text: String?) : AnAction(text) {
  companion object {
    /** An action that runs [action]. */
    @JvmStatic fun createSimpleExpiring(text: String, action: () -> Unit): NotificationAction = object : NotificationAction(text) {
      // This action never expires its notification, which the host's expiring action does after
      // running.
      override fun actionPerformed(e: AnActionEvent) = action()
    }
  }
}
