/*
 * Logs clicks on user circles as info lines, each naming the event and the clicked user's client
 * id.
 */
package com.jetbrains.rd.platform.codeWithMe.statistics

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.codeWithMe.model.RdUserModel

object CodeWithMeLifecycleUsagesCollector {
  /** Records clicks on the user circles. */
  object CodeWithMeLifecycleLogger {
    /**
     * The logger is named after the outer collector, not after this nested object.
     */
    private val LOG = Logger.getInstance(CodeWithMeLifecycleUsagesCollector::class.java)

    fun onCircleLeftClickStart(user: RdUserModel) = LOG.info("circle.left.click.start ${user.userId.clientIdValue}")
    fun onCircleLeftClickStop(user: RdUserModel) = LOG.info("circle.left.click.stop ${user.userId.clientIdValue}")
    fun onCircleRightClick(user: RdUserModel) = LOG.info("circle.right.click ${user.userId.clientIdValue}")
  }
}
