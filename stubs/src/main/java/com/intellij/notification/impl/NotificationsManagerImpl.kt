// Stand-in for the host IDE platform: the notifications manager.
package com.intellij.notification.impl

import com.intellij.openapi.util.Key

object NotificationsManagerImpl {
  /** Set on the content of balloons that show notifications. */
  @JvmField
  val NOTIFICATION_BALLOON_FLAG: Key<Any> = Key.create("NOTIFICATION_BALLOON_FLAG")
}
