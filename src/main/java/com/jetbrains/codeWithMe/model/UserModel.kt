/*
 * Keeps the user table and per-user properties under the same RdUserId keys. Signals carry follow,
 * stop-follow, retarget and jump requests, and follow holds the user currently followed.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rd.util.reactive.ViewableMap

data class RdUserFollowingRequest(val userId: RdUserId, val force: Boolean)

/**
 * Retargeting moves a follow from fromUser to toUser and carries full user models rather than bare
 * ids.
 */
data class RdFollowingRetarget(val fromUser: RdUserModel, val toUser: RdUserModel)

/** The session's users as a guest sees them: who is there, who follows whom, and the follow requests. */
class UserModel {
  val users: IViewableMap<RdUserId, RdUserModel> = ViewableMap()
  val userProperties: IViewableMap<RdUserId, RdUserProperties> = ViewableMap()
  val followers: IViewableList<RdUserId> = ViewableList()
  /**
   * Nullable and starting at null, this property holds at most one user id at a time.
   */
  val follow: IProperty<RdUserId?> = Property(null)
  val followingRequest: ISignal<RdUserFollowingRequest> = Signal()
  val stopFollowingRequest: ISignal<RdUserId> = Signal()
  val followingRetarget: ISignal<RdFollowingRetarget> = Signal()
  val jumpTo: ISignal<RdUserId> = Signal()
}
