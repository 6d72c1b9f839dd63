package com.intellij.cwm.plugin.following

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.reactive.Signal

/** The host's follow registry; the host user is registered for the project's lifetime. */
class BackendFollowMeManager(project: Project) : FollowMeManager(project.lifetime) {
  /** (client told to follow another user, user it now follows) for the session to pass on to that client. */
  val followingRetargeted = Signal<Pair<ClientId, RdUserModel>>()

  init {
    initializeHostUser(project.lifetime)
  }

  override fun assertIsDispatchThread() = ApplicationManager.getApplication().assertIsDispatchThread()

  override fun onFollowingRetargeted(transitiveFollowId: ClientId, who: ClientId, whomUser: RdUserModel) =
    followingRetargeted.fire(who to getUser(transitiveFollowId))
}
