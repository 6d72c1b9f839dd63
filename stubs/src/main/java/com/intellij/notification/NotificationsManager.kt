// Stand-in for the host IDE platform: the notifications manager, which knows the notifications shown and not yet expired.
package com.intellij.notification

import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

open class NotificationsManager {
  internal val shown = CopyOnWriteArrayList<Notification>()

  @Suppress("UNCHECKED_CAST")
  fun <T : Notification> getNotificationsOfType(klass: Class<T>, project: Project?): Array<T> {
    val found = shown.filter { klass.isInstance(it) && !it.isExpired }
    return (java.lang.reflect.Array.newInstance(klass, found.size) as Array<T>).also { found.forEachIndexed { i, n -> it[i] = n as T } }
  }

  companion object {
    private val manager = NotificationsManager()

    @JvmStatic fun getNotificationsManager(): NotificationsManager = manager
  }
}
