/*
 * Manages the users of a shared session on the client side, mirroring a remote UserModel into the
 * base manager's users, followers and lead. bindWithModel must run first: it stores the model and
 * subscribes to its collections, properties and signals for the service lifetime. It then turns
 * remote follow requests into prompts and notifications. The override methods write back to the
 * same model, and wrap outgoing requests in UserRequestFollowingCookie so the subscribed handlers
 * skip them. Log and error texts come from encoded literals that decodeString turns into cached
 * strings.
 */
package com.intellij.cwm.frontend.users

import com.intellij.cwm.frontend.notifications.GuestNotifications
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.UserNotifications
import com.intellij.cwm.plugin.common.users.UserRequestFollowingCookie
import com.intellij.cwm.plugin.common.users.isHost
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.RdUserFollowingRequest
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.codeWithMe.model.UserModel
import com.jetbrains.rd.platform.RdConstants
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.thinclient.J.hF
import com.jetbrains.thinclient.unattendedHost.ThinClientUnattendedHostControlHost

internal class ThinClientUserManager(project: Project) : UserManager(project) {

  companion object {
    // Per-position masks applied to each packed chunk of encoded strings.
    private val CHUNK_KEYS = intArrayOf(22, 112, 57, 35, 110, 39, 115)

    // Substitution table selecting the key offset from the first encoded character.
    private val SUBSTITUTION = intArrayOf(
      155, 99, 82, 30, 23, 183, 174, 29, 12, 239,
      233, 175, 245, 172, 57, 35, 226, 167, 230, 7,
      27, 117, 136, 76, 58, 114, 19, 125, 13, 103,
      56, 26, 162, 181, 16, 14, 225, 216, 21, 66,
      123, 104, 51, 135, 39, 229, 3, 1, 93, 203,
      202, 52, 4, 192, 209, 204, 182, 140, 143, 173,
      218, 170, 212, 79, 195, 107, 28, 133, 100, 210,
      191, 101, 6, 95, 213, 242, 177, 248, 43, 18,
      249, 75, 147, 160, 83, 251, 11, 118, 113, 17,
      169, 115, 197, 196, 152, 224, 88, 72, 145, 65,
      189, 131, 206, 33, 37, 67, 208, 201, 217, 98,
      89, 228, 235, 62, 223, 164, 176, 5, 186, 92,
      157, 179, 146, 70, 142, 24, 184, 178, 198, 102,
      85, 252, 112, 207, 121, 250, 231, 165, 109, 84,
      193, 68, 9, 40, 180, 53, 132, 190, 105, 137,
      156, 111, 163, 120, 194, 154, 46, 36, 171, 237,
      254, 238, 20, 166, 130, 139, 63, 159, 124, 122,
      161, 48, 77, 60, 241, 149, 42, 74, 8, 41,
      214, 134, 168, 236, 185, 219, 73, 34, 94, 50,
      148, 97, 221, 215, 64, 205, 106, 158, 232, 199,
      80, 61, 45, 91, 108, 15, 2, 247, 234, 71,
      138, 211, 246, 86, 126, 55, 110, 253, 240, 38,
      200, 188, 255, 150, 44, 128, 25, 244, 222, 54,
      0, 22, 96, 119, 90, 227, 87, 10, 47, 31,
      151, 144, 220, 141, 129, 153, 69, 116, 78, 127,
      81, 49, 59, 243, 187, 32
    )

    /**
     * Both arrays have 31 slots; a slot index from decodeString addresses the same entry in each,
     * and the decoded array starts empty and fills lazily.
     */
    private val encodedStrings: Array<String?> = arrayOfNulls(31)
    private val decodedStrings: Array<String?> = arrayOfNulls(31)

    /**
     * Runs two unpacking passes, the second continuing at the slot count returned by the first so
     * their chunks land in consecutive slots.
     */
    init {
      val next = unpackStrings("", 7, 22, 0)
      unpackStrings("", 8, 1, next)
    }

    private val logger = Logger.getInstance(ThinClientUserManager::class.java)

    // Splits a length-prefixed blob into chunks and unmasks each one.
    private fun unpackStrings(blob: String, firstLength: Int, mask: Int, start: Int): Int {
      // Each chunk of the blob is preceded by its length as a single character, except the first,
      // whose length comes from firstLength.
      var count = start
      var length = firstLength
      var index = -1
      while (true) {
        // Starting at -1, this increment puts the first chunk at offset 0, and on later passes
        // skips the length character read at the loop's end.
        index++
        val chars = blob.substring(index, index + length).toCharArray()
        for (position in chars.indices) {
          // Each character is XORed with the pass mask combined with a key that cycles every seven
          // positions, so position 8 uses the same key as position 1.
          chars[position] = (chars[position].code xor (mask xor CHUNK_KEYS[position % 7])).toChar()
        }
        encodedStrings[count++] = String(chars).intern()
        index += length
        if (index >= blob.length) return count
        length = blob[index].code
      }
    }

    // Decodes (and caches) one of the encoded string literals.
    private fun decodeString(slotKey: Int, maskKey: Int, seed: Int): String {
      // Only the low 16 bits are kept, so the result is a non-negative slot index whatever the
      // signs of the inputs.
      val slot = (slotKey xor seed xor 0x59e6) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      val shift = SUBSTITUTION[chars[0].code and 0xff]
      val mask = maskKey xor seed
      // Both keys are the byte of the mask minus a shift picked by the first character, wrapped
      // into 0..255; for example a low byte of 10 with shift 30 gives -20, which becomes 236.
      var evenKey = (mask and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mask and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          // The key is rotated right by three bits within a byte and then mixed with the character
          // just decoded, so each output depends on all earlier even-position characters; odd
          // positions keep their own chain below.
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }

  override val cwmActionsAllowed: Boolean
    get() = !hF.h.J()

  /**
   * Set only by bindWithModel; any override below that reads it before binding fails with an
   * uninitialized-property exception.
   */
  private lateinit var model: UserModel

  internal fun bindWithModel(userModel: UserModel) {
    this.model = userModel

    connectableUsers.view(serviceLifetime) { connectableUserLt, _: Int, connectableUser ->
      val properties: RdUserProperties = model.userProperties[connectableUser.user.userId] ?: return@view
      properties.connected.flowInto(connectableUserLt, connectableUser.connected)
    }

    // Each user is registered as a sanitized copy, tied to the lifetime of its entry in the model
    // map.
    model.users.view(serviceLifetime) { lt, _: RdUserId, value ->
      registerUser(lt, sanitizeUser(value))
    }

    model.followers.view(serviceLifetime) { lt, _: Int, userId: RdUserId ->
      val seed = 59840924174324L.toInt()
      // Every follower id must already be in the users map; otherwise the handler throws with the
      // id in the message.
      val user = model.users[userId]
                 ?: error(decodeString(-855231750 + 60195, -855231750 + 63530, seed) + userId +
                          decodeString(-855231750 + 60168, 855100680 + 45869, seed))
      logger.debug {
        decodeString(-855231750 + 60169, -855100680 - 62326, seed) + user.userId.clientIdValue +
        decodeString(-855231750 + 60166, 855231750 - 53559, seed) + user.name
      }

      followersList.addUnique(lt, user)
    }

    model.follow.advise(serviceLifetime) { userId ->
      val seed = 82711834725597L.toInt()
      if (userId == null) logger.debug { decodeString(-645388680 - 53584, -645519750 + 59094, seed) }
      else logger.debug { decodeString(-645388680 - 53577, 645388680 + 43509, seed) + userId }

      // Null clears the lead; an id not present in users also leaves the lead null.
      leadProperty.value = userId?.let { model.users[it] }
    }

    // Incoming requests that pass the cookie check show a prompt, and only accepting it starts
    // following that user.
    model.followingRequest.advise(serviceLifetime) { request ->
      if (UserRequestFollowingCookie.isLocalChange) return@advise

      val seed = 77940995313983L.toInt()
      val user = model.users[request.userId]
                 ?: error(decodeString(223736490 + 38437, -223736490 - 58658, seed) + request.userId +
                          decodeString(223736490 + 38436, -223736490 - 62144, seed))

      logger.debug {
        decodeString(223736490 + 38423, 223867560 - 63689, seed) + user.userId.clientIdValue +
        decodeString(223736490 + 38422, 223736490 + 55856, seed) + user.name
      }

      UserNotifications.askForFollowOtherUser(project, user, request.force) {
        startFollowing(user)
      }
    }

    model.stopFollowingRequest.advise(serviceLifetime) {
      if (UserRequestFollowingCookie.isLocalChange) return@advise

      val seed = 77031806263804L.toInt()
      val currentUserId = me.value?.userId

      // A stop request addressed to anyone but the local user is rejected with an exception.
      if (currentUserId != it) throw IllegalStateException(decodeString(1567859340 - 60043, 1567859340 - 44822, seed))

      // Stopping and notifying happen only while a lead is set, so a repeated stop request does
      // nothing.
      if (lead.value != null) {
        logger.debug { decodeString(1567859340 - 60038, -1567859340 + 64409, seed) }
        stopFollowing()
        GuestNotifications.showFollowingStoppedNotification(project)
      }
    }

    model.followingRetarget.advise(serviceLifetime) { retarget ->
      UserNotifications.showFollowingRetargetNotification(
        project, retarget.fromUser, retarget.toUser
      )
    }

    // The session is marked enabled only in a later task on the application's event thread, after
    // all subscriptions above exist.
    application.invokeLater {
      sessionEnabledProperty.set(true)
    }
  }

  private fun sanitizeUser(user: RdUserModel): RdUserModel =
    RdUserModel(user.userId, user.name.replace(RdConstants.notAllowedNameCharactersRegex, ""), user.colorBucket)

  override fun jumpTo(user: RdUserModel) {
    logger.debug { decodeString(257028270 - 23338, -257028270 + 17284, 36339975310439L.toInt()) + user.userId }
    model.jumpTo.fire(user.userId)
  }

  override fun startFollowing(user: RdUserModel) {
    // Matches by value equality; if no entry or more than one entry matches, the id is null and
    // writing it stops following instead.
    val userId: RdUserId? = model.users.entries.singleOrNull { it.value == user }?.key

    model.follow.value = userId
    recentLead = Property(lead.value)
  }

  override fun stopFollowing() {
    // The lead is captured before the follow id is cleared, so recentLead keeps the user that was
    // being followed.
    val previousLead = Property(lead.value)
    model.follow.value = null
    recentLead = previousLead
  }

  override fun requestFollowing(user: RdUserModel, force: Boolean) {
    // The cookie marks this fire as local, so the followingRequest handler in bindWithModel
    // returns early for it.
    UserRequestFollowingCookie.using {
      model.followingRequest.fire(RdUserFollowingRequest(user.userId, force))
    }
  }

  override fun requestStopFollowing(user: RdUserModel) {
    UserRequestFollowingCookie.using {
      model.stopFollowingRequest.fire(user.userId)
    }
  }

  override fun getUserById(id: RdUserId): RdUserModel? {
    return model.users[id]
  }

  override fun getUserProperties(user: RdUserModel): RdUserProperties? {
    return model.userProperties[user.userId]
  }

  override fun createUserActions(user: RdUserModel): List<AnAction> {
    val session =
      ThinClientUnattendedHostControlHost.getInstance().session.value?.model?.session?.value

    // The kick action is added only when an unattended host session exists and the target is not
    // the host; otherwise the base actions are returned unchanged.
    if (session != null && !user.isHost) {
      return super.createUserActions(user) + listOf(Separator(), createKickAction(session, user))
    }
    return super.createUserActions(user)
  }
}
