/*
 * Keeps the live list of session users for a project and exposes read-only views of it, along with
 * the current user, the lead, the followers, session state and whether guests are present.
 * Subclasses supply the follow, jump and lookup operations and register users through
 * registerUser. The init block chains usersList into hasGuests and connectableUsers, so they
 * update with every list change. A shared companion flag, read through isEnabled and
 * isInitialized, switches several methods between two behaviours, and logging and the action name
 * use strings that are decoded lazily and cached.
 */
package com.intellij.cwm.plugin.common.users

import com.intellij.cwm.plugin.common.control.following.CodeWithMeEditorMarkService
import com.intellij.cwm.plugin.common.toolbar.createFollowAction
import com.intellij.cwm.plugin.common.toolbar.createFullSyncAction
import com.intellij.cwm.plugin.common.toolbar.createJumpToAction
import com.intellij.cwm.plugin.common.toolbar.createStopFollowingAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.util.reactive.setValue

/**
 * The service lifetime inherited from LifetimedService scopes every subscription made in init, so
 * they end when the service is disposed.
 */
abstract class UserManager(val project: Project) : LifetimedService() {
  companion object {
    /**
     * Seven-entry mask table that unpackStrings cycles through by character index.
     */
    private val CHUNK_KEYS = intArrayOf(76, 107, 83, 8, 40, 34, 9)
    /**
     * unpackStrings uses the low byte of an entry's first character to index this table, and
     * decodeString subtracts the value it gets from both starting keys.
     */
    private val STRING_KEYS = intArrayOf(
      92, 106, 163, 5, 252, 78, 100, 159, 137, 77,
      188, 194, 64, 233, 229, 14, 170, 205, 30, 140,
      26, 90, 202, 35, 251, 28, 253, 8, 57, 209,
      181, 151, 50, 155, 111, 143, 27, 107, 225, 18,
      201, 250, 2, 196, 214, 25, 32, 42, 184, 41,
      84, 54, 246, 206, 254, 172, 182, 232, 23, 33,
      199, 158, 255, 80, 237, 176, 215, 22, 160, 62,
      236, 127, 9, 99, 239, 85, 38, 53, 227, 108,
      110, 45, 76, 192, 142, 231, 49, 3, 10, 7,
      17, 73, 183, 210, 195, 82, 161, 226, 44, 71,
      221, 186, 59, 69, 114, 175, 81, 51, 97, 75,
      13, 220, 132, 248, 234, 104, 167, 130, 43, 134,
      219, 138, 116, 150, 153, 200, 204, 102, 238, 148,
      243, 94, 216, 61, 240, 124, 36, 177, 235, 1,
      213, 147, 154, 120, 52, 20, 88, 122, 193, 83,
      145, 211, 169, 0, 139, 126, 174, 101, 87, 21,
      189, 15, 79, 164, 58, 16, 105, 133, 249, 241,
      63, 179, 224, 55, 31, 146, 129, 149, 166, 141,
      98, 173, 67, 190, 168, 11, 165, 191, 68, 203,
      56, 212, 34, 187, 171, 37, 208, 47, 178, 131,
      74, 6, 123, 185, 156, 136, 95, 89, 128, 29,
      39, 242, 70, 157, 180, 19, 60, 24, 65, 93,
      223, 115, 121, 113, 112, 247, 72, 197, 230, 109,
      228, 218, 244, 135, 96, 66, 162, 245, 12, 103,
      217, 46, 198, 4, 48, 144, 91, 222, 152, 125,
      117, 119, 118, 86, 207, 40
    )

    /**
     * Starts as five empty slots, and init replaces it with two empty slots when the service is
     * built while disabled.
     */
    private var managers: Array<UserManager?>? = arrayOfNulls<UserManager>(5)
    private val encodedStrings: Array<String?> = unpackStrings()
    /**
     * Lazily filled cache parallel to encodedStrings, so each slot is decoded at most once.
     */
    private val decodedStrings = arrayOfNulls<String>(15)
    private val LOG: Logger = Logger.getInstance(UserManager::class.java)

    private var initialized: Boolean = false

    /**
     * This is the inverse of the shared initialized flag, which is false at class load, so the
     * manager starts out enabled.
     */
    fun isEnabled() : Boolean {
      return !isInitialized()
    }

    fun getManagers() : Array<UserManager?>? {
      return managers
    }

    fun setManagers(managers: Array<UserManager?>?) {
      this.managers = managers
    }

    fun setInitialized(initialized: Boolean) {
      this.initialized = initialized
    }

    fun isInitialized() : Boolean {
      return initialized
    }

    /**
     * Once the flag is set, lookups fail with serviceNotFoundError instead of returning the
     * project service.
     */
    fun getInstance(project: Project): UserManager {
      if (!isEnabled()) throw serviceNotFoundError(project, UserManager::class.java)
      return project.service<UserManager>()
    }

    // Splits the packed literals into length-prefixed chunks and unmasks each chunk.
    private fun unpackStrings(): Array<String?> {
      val unpacked = arrayOfNulls<String>(15)
      var count = 0
      var packed = ""
      // The first pass reads 7-character chunks with base 56, and the second pass uses length 2
      // and base 75.
      var chunkLength = 7
      var position = -1
      var xorBase = 56
      var lastPart = false
      while (true) {
        position++
        val chars = packed.substring(position, position + chunkLength).toCharArray()
        var index = 0
        do {
          // Each character is XORed with the pass base combined with the cycled CHUNK_KEYS entry.
          chars[index] = (chars[index].code xor (xorBase xor CHUNK_KEYS[index % 7])).toChar()
          index++
        } while (index < chars.size)
        unpacked[count++] = String(chars).intern()
        position += chunkLength
        // The character after each chunk gives the length of the next chunk, and reaching the end
        // of the text ends the pass.
        if (position < packed.length) {
          chunkLength = packed[position].code
          continue
        }
        // The table is returned only after both passes have run.
        if (lastPart) return unpacked
        packed = ""
        chunkLength = 2
        position = -1
        xorBase = 75
        lastPart = true
      }
    }

    // Decodes one entry of the string table on first use and caches the result.
    private fun decodeString(index: Int, key: Int, seed: Int): String {
      // The slot is the low 16 bits of index XOR seed XOR a fixed mask, and it must fall inside
      // the 15-entry tables.
      val slot = (index xor seed xor 0xffff9abf.toInt()) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        val shift = STRING_KEYS[chars[0].code and 0xff]
        val mixed = key xor seed
        // Borrowing keeps each key in 0..255; for example, a low byte of 10 with a shift of 30
        // gives -20, which becomes 236.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // Even and odd positions each carry their own key, which is rotated right by 3 within
            // 8 bits and then mixed with the character just decoded; for example, key 1 rotates to
            // 32 before the XOR.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interning and caching here make later calls for the same slot return the stored string
        // without decoding again.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }

  /**
   * Subclasses write these three, and outside code reads them only through followers, lead and
   * sessionEnabled.
   */
  protected val followersList: ViewableList<RdUserModel> = ViewableList()
  protected val leadProperty: Property<RdUserModel?> = Property(null)
  protected val sessionEnabledProperty: Property<Boolean> = Property(false)
  private val usersList = ViewableList<RdUserModel>()
  private val myConnectableUsersList = ViewableList<ConnectableUser>()
  private val meProperty = Property<RdUserModel?>(null)
  private val hasGuestsProperty = Property(false)

  init {
    // The flag is read once, so later changes to it do not alter the wiring set up below.
    val enabled = isEnabled()
    usersList.advise(serviceLifetime) {
      // The value is recomputed over the whole list on every change and is true when any user is
      // neither the owner nor me.
      hasGuestsProperty.value = usersList.any { userModel -> !userModel.isOwner && !userModel.isMe }
    }
    // Each mirrored user is wrapped with a connected property that starts at true, which is what
    // connectedUsers filters on.
    usersList.flowInto(serviceLifetime, myConnectableUsersList) { user : RdUserModel ->
      ConnectableUser(user, Property(true))
    }
    if (enabled && !ApplicationManager.getApplication().isHeadlessEnvironment) {
      // The first list event fetches the project's editor mark service, and only when enabled and
      // not headless.
      usersList.adviseOnce(serviceLifetime) {
        CodeWithMeEditorMarkService.getInstance(project)
      }
    }
    if (!enabled) setManagers(arrayOfNulls(2))
  }

  protected fun registerUser(lifetime: Lifetime, user: RdUserModel) {
    val seed = 16072920458497L.toInt()
    val initialized = isInitialized()
    // While uninitialized, the local user is stored in meProperty under the given lifetime and
    // returns early, so it never enters usersList.
    if (user.isMe && !initialized) {
      LOG.debug {
        decodeString(-1152811075, 1152840451, seed) + user.userId.clientIdValue +
        decodeString(-1152811078, -1152812593, seed) + user.name
      }
      meProperty.setValue(lifetime, user)
      return
    }
    if (!initialized) {
      // The lambda builds the message only when debug logging is on.
      LOG.debug {
        decodeString(-1152811077, -1152818034, seed) + user.userId.clientIdValue +
        decodeString(-1152811080, -1152843464, seed) + user.name
      }
    }
    // Adding the user here drives the hasGuests and connectableUsers updates set up in init.
    usersList.addUnique(lifetime, user)
  }

  val users: IViewableList<RdUserModel> = usersList
  val connectableUsers: IViewableList<ConnectableUser> = myConnectableUsersList

  val connectedUsers: List<RdUserModel>
    get() {
      val enabled = isEnabled()
      val connected = if (enabled) {
        // The result is a snapshot list, so later changes to connection state are not reflected in
        // it.
        myConnectableUsersList.toList().filter { it.connected.value }.map { it.user }
      } else {
        ArrayList<RdUserModel>()
      }
      if (getManagers() == null) setInitialized(!enabled)
      return connected
    }

  val me: IPropertyView<RdUserModel?> = meProperty
  val followers: IViewableList<RdUserModel> = followersList
  val lead: IPropertyView<RdUserModel?> = leadProperty

  var recentLead: IPropertyView<RdUserModel?> = Property(null)

  val sessionEnabled: IPropertyView<Boolean> = sessionEnabledProperty
  val hasGuests: IPropertyView<Boolean> = hasGuestsProperty

  open val cwmActionsAllowed: Boolean = true

  abstract fun jumpTo(user: RdUserModel)
  abstract fun startFollowing(user: RdUserModel)

  fun stopFollowingOrSync() {
    // When a current lead is in full sync, it is first asked to stop following us, and then our
    // own following stops.
    if (!isEnabled()) return
    lead.value?.let { if (isFullSyncWith(it)) requestStopFollowing(it) }
    stopFollowing()
  }

  abstract fun stopFollowing()
  abstract fun requestFollowing(user: RdUserModel, force: Boolean)
  abstract fun requestStopFollowing(user: RdUserModel)

  fun requestOtherToFollow() {
    // Our own following stops before we ask others to follow us; each user is asked with force,
    // and only the first one when disabled.
    stopFollowing()
    val enabled = isEnabled()
    for (user in users) {
      requestFollowing(user, true)
      if (!enabled) break
    }
  }

  abstract fun getUserById(id: RdUserId): RdUserModel?
  abstract fun getUserProperties(user: RdUserModel): RdUserProperties?

  fun isFullSyncWith(user: RdUserModel): Boolean {
    // With the flag set, matching the lead is enough, and otherwise the user must also be among
    // the followers.
    val isLead = lead.value == user
    if (isInitialized()) return isLead
    return isLead && followers.contains(user)
  }

  /**
   * The actions come in a fixed order: jump, follow, stop following, full sync.
   */
  open fun createUserActions(user: RdUserModel): List<AnAction> =
    listOf(createJumpToAction(this, user),
           createFollowAction(this, user),
           createStopFollowingAction(this, user),
           createFullSyncAction(this, user),
    )

  fun hasRecentLead(users: IViewableList<RdUserModel>): Boolean {
    // The list is scanned by client id, so when the flag is set and there is no recent lead, a
    // user whose client id is null also matches.
    if (!isInitialized() && recentLead.value == null) return false
    val recentClientId = recentLead.value?.userId?.clientIdValue
    return users.stream().anyMatch { user -> user.userId.clientIdValue == recentClientId }
  }

  val cWMActionName: String
    get() {
      val seed = 66202538165551L.toInt()
      // A host that is enabled gets one decoded label, and everyone else gets the other.
      val isHost = isEnabled() && me.value?.isHost == true
      return if (isHost) decodeString(87744410, 87750252, seed) else decodeString(87744411, 87732642, seed)
    }
}
