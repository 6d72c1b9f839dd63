package com.intellij.cwm.plugin.common.users

import com.intellij.codeWithMe.ClientId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.util.reactive.Property

data class ConnectableUser(val user: RdUserModel, val connected: Property<Boolean>)

/** The user of the current client. */
val RdUserModel.isMe: Boolean get() = userId.clientIdValue == ClientId.current.value

/** The user who owns the session: the host, registered under the host's local client id. */
val RdUserModel.isOwner: Boolean get() = userId.clientIdValue == ClientId.localId.value

val RdUserModel.isHost: Boolean get() = isOwner

val UserManager.host: RdUserModel? get() = users.firstOrNull { it.isHost }

/** Marks follow requests sent from this side, so that their echo is not taken for a request of the other side. */
object UserRequestFollowingCookie {
  private val local = ThreadLocal.withInitial { false }
  val isLocalChange: Boolean get() = local.get()

  fun using(action: () -> Unit) {
    val previous = local.get()
    local.set(true)
    try { action() } finally { local.set(previous) }
  }
}
