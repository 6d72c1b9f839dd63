/*
 * Picks which users appear as circles in a users panel, handles clicks on those circles and builds
 * their tooltip, popup and counter texts. A private table of masked strings is unpacked once, when
 * the file is first used. decodeString then decodes single entries on demand and caches them, and
 * the results serve as message keys and fixed texts. getUsersForCirclePanel fills at most three
 * slots in a set order: previously visible users, then me, host, lead and other connected users.
 * The click handlers report to the lifecycle logger before acting on UserManager.
 */
package com.intellij.cwm.plugin.common.control

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.toolbar.CodeWithMeUsersGroup
import com.intellij.cwm.plugin.common.toolbar.createActionGroup
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.host
import com.intellij.cwm.plugin.common.users.isMe
import com.intellij.ide.DataManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsActions
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.GotItComponentBuilder
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger

// Per-position masks applied while unpacking the encoded string segments
private val segmentMask = intArrayOf(71, 86, 104, 76, 1, 91, 73)

// Encoded string table, unpacked from two segments
private val encodedStrings: Array<String?> = arrayOfNulls<String>(19).also { table ->
  val count = unpackSegment("", '\u0010'.code, 98, table, 0)
  // The second segment is stored from the count returned by the first, so both segments share one
  // table without overlap.
  unpackSegment("", '\u000b'.code, 63, table, count)
}

// Cache of already decoded entries of the string table
private val decodedStrings = arrayOfNulls<String>(19)

// Key shift chosen by the low byte of an entry's first character
private val shiftTable = intArrayOf(
  33, 227, 6, 216, 112, 206, 219, 17, 66, 243, 49, 249, 182, 23, 234, 110,
  32, 126, 68, 136, 111, 189, 167, 169, 27, 10, 52, 35, 141, 164, 55, 201,
  25, 139, 102, 97, 121, 63, 58, 100, 165, 197, 192, 37, 137, 253, 143, 163,
  60, 223, 26, 77, 71, 173, 48, 18, 42, 161, 202, 132, 20, 224, 69, 247,
  127, 237, 80, 1, 194, 228, 128, 220, 28, 12, 172, 30, 65, 122, 156, 90,
  120, 85, 178, 106, 183, 214, 72, 79, 148, 144, 180, 36, 231, 45, 222, 153,
  240, 99, 230, 184, 250, 196, 21, 251, 254, 108, 70, 34, 89, 217, 14, 131,
  133, 195, 200, 154, 129, 236, 233, 39, 209, 74, 46, 151, 150, 78, 211, 86,
  104, 152, 50, 113, 96, 160, 44, 67, 174, 158, 84, 117, 94, 103, 2, 199,
  241, 177, 38, 175, 91, 107, 162, 142, 124, 135, 109, 53, 125, 76, 116, 31,
  242, 232, 203, 171, 62, 56, 24, 115, 82, 168, 130, 119, 185, 19, 176, 191,
  181, 114, 57, 0, 7, 51, 105, 198, 207, 87, 221, 248, 147, 159, 47, 9,
  186, 225, 54, 252, 29, 255, 170, 215, 210, 73, 16, 4, 123, 64, 15, 3,
  187, 134, 118, 245, 238, 83, 213, 246, 218, 204, 157, 138, 40, 41, 13, 22,
  93, 98, 226, 208, 166, 239, 193, 188, 5, 146, 43, 229, 95, 212, 59, 149,
  81, 244, 155, 8, 75, 145, 235, 92, 101, 179, 88, 205, 190, 61, 11, 140
)

// Splits a length-prefixed segment into chunks, unmasks each and stores it from the given position on
private fun unpackSegment(data: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
  var count = start
  var length = firstLength
  // Starting at -1 lets the pre-increment at the loop top land on 0 for the first chunk, which has
  // no length prefix; every later chunk is preceded by one length character that the increment
  // steps over.
  var pos = -1
  while (true) {
    pos++
    val chars = data.substring(pos, pos + length).toCharArray()
    for (j in chars.indices) {
      // The mask cycles every seven characters, so character 8 of a chunk uses mask index 1
      // combined with the segment key.
      chars[j] = (chars[j].code xor (key xor segmentMask[j % 7])).toChar()
    }
    target[count++] = String(chars).intern()
    pos += length
    // The walk stops once the position passes the end, and the returned value is the next free
    // table slot.
    if (pos >= data.length) return count
    length = data[pos].code
  }
}

// Decodes an entry of the string table; selector and key pick the entry, seed and key give the stream key
private fun decodeString(selector: Int, seed: Int, key: Int): String {
  // Only the low 16 bits are kept, and the result must fall inside the 19-entry table.
  val index = (selector xor key xor 0x7206) and 0xffff
  decodedStrings[index]?.let { return it }
  val chars = encodedStrings[index]!!.toCharArray()
  // The shift depends only on the entry's own first character, so each entry gets its own offset
  // from the same seed and key.
  val shift = shiftTable[chars[0].code and 0xff]
  val mixed = seed xor key
  var evenKey = (mixed and 0xff) - shift
  // Subtracting the shift can go below zero; adding 256 wraps it back into 0..255, for example 10
  // - 33 = -23 becomes 233.
  if (evenKey < 0) evenKey += 256
  var oddKey = ((mixed and 0xffff) ushr 8) - shift
  if (oddKey < 0) oddKey += 256
  for (j in chars.indices) {
    if (j % 2 == 0) {
      chars[j] = (chars[j].code xor evenKey).toChar()
      // The key is rotated right by three bits within one byte and mixed with the character just
      // decoded. Each even position therefore depends on the previous even plaintext character,
      // and odd positions run a separate chain.
      evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
    }
    else {
      chars[j] = (chars[j].code xor oddKey).toChar()
      oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
    }
  }
  val decoded = String(chars).intern()
  // Caching means the stream decoding runs at most once per entry.
  decodedStrings[index] = decoded
  return decoded
}

internal fun getUsersForCirclePanel(prevVisibleUsers: List<RdUserModel>, userManager: UserManager): List<RdUserModel> {
  val connectedUsers = userManager.connectedUsers
  // Keep previously visible users that are me or still connected
  val newVisibleUsers = prevVisibleUsers.filter { it.isMe || it in connectedUsers }
  // Fill up to 3 places of new visible users or/and guests
  val newUsers: MutableList<RdUserModel?> =  MutableList(3) { newVisibleUsers.getOrNull(it) }
  // Index of the next slot to fill
  var idx = 0
  // Fill me (new UI only)
  if (ExperimentalUI.isNewUI()) {
    userManager.me.value?.let { newUsers[idx] = it; idx++ }
  }
  // Fill host
  userManager.host?.let { newUsers[idx] = it; idx++ }
  // Fill lead if exists and not added
  val lead = userManager.lead.value
  // The lead is skipped when already present, and it is added only while still connected.
  if (lead != null && lead !in newUsers) {
    if (lead in connectedUsers) {
      newUsers[idx] = lead; idx++
    }
  }
  // Fill all free places with other users
  var i = 0
  // Stops when all three slots have been visited or the connected users run out. An occupied slot
  // advances idx without consuming a connected user.
  while (idx in newUsers.indices && i in connectedUsers.indices) {
    if (newUsers[idx] != null) {
      idx++
      continue
    }
    val user = connectedUsers[i]
    // Users already placed are skipped so no one takes two slots.
    if (user !in newUsers) {
      newUsers[idx] = user
      idx++
    }
    i++
  }
  // Empty slots are dropped, so fewer than three users come back when not enough are available.
  return newUsers.filterNotNull()
}

internal fun showMakeEveryoneFollowYouPopup(project: Project, point: RelativePoint) {
  val userManager = UserManager.getInstance(project)
  // Without a known local user no popup is shown.
  val me = userManager.me.value ?: return
  GotItComponentBuilder {
    // The link asks the other participants to follow the local user; setHideOnLinkClick below
    // closes the popup after the click.
    link(CodeWithMeCommonBundle.message(decodeString(1216460670 + (-13374).toChar().code, 1216591740 - (-651).toChar().code,
                                                     90259954266454L.toInt()))) { userManager.requestOtherToFollow() }
  }
    .withHeader(CodeWithMeUsersGroup.getNameWithInfo(
      me,
      CodeWithMeUsersGroup.getAdditionText(me, CodeWithMeCommonBundle.message(
        decodeString(-436725240 + -(-29650).toChar().code, -436725240 - 25939, 128066898100184L.toInt()))),
      false
    ))
    .showButton(false)
    .build(project) {
      // The popup closes on an outside click and has no callout arrow.
      setHideOnClickOutside(true)
      setShowCallout(false)
      setHideOnLinkClick(true)
    }.show(point, Balloon.Position.below)
}

internal fun toggleCircleFollowState(project: Project, user: RdUserModel) {
  val userManager = UserManager.getInstance(project)

  // Clicking the current lead stops following. Any other user is first jumped to and then
  // followed, and each branch is logged before it acts.
  if (userManager.lead.value == user) {
    CodeWithMeLifecycleLogger.onCircleLeftClickStop(user)
    userManager.stopFollowingOrSync()
  } else {
    CodeWithMeLifecycleLogger.onCircleLeftClickStart(user)
    userManager.jumpTo(user)
    userManager.startFollowing(user)
  }
}

internal fun circleShowUserGroupPopup(project: Project, user: RdUserModel, point: RelativePoint) {
  CodeWithMeLifecycleLogger.onCircleRightClick(user)
  // The popup is titled with the user's name and takes its data context from the component that
  // was clicked.
  val group = createActionGroup(UserManager.getInstance(project), user)
  val userName = CodeWithMeUsersGroup.getName(user)

  JBPopupFactory.getInstance()
    .createActionGroupPopup(userName, group, DataManager.getInstance().getDataContext(point.originalComponent), null, false)
    .show(point)
}

internal fun getCircleTooltipText(lead: RdUserModel?, user: RdUserModel): String {
  val key = 105090915650203L.toInt()
  // The me case is checked first, so a local user who is also the lead gets the me text.
  return when {
    user.isMe -> CodeWithMeCommonBundle.message(
      decodeString(1655807310 + (-25786).toChar().code, 1655807310 + (-14892).toChar().code, key))
    lead == user -> CodeWithMeCommonBundle.message(
      decodeString(1655807310 + (-25783).toChar().code, 1655807310 + 25282, key))
    else -> CodeWithMeCommonBundle.message(
      decodeString(1655807310 + (-25784).toChar().code, 1655807310 + (-22502).toChar().code, key))
  }
}

/**
 * The old UI counts connected users only. The new UI adds one while the session is enabled, for
 * example 2 connected users give 3.
 */
fun getUserCountForUserPane(userManager: UserManager): Int {
  if (!ExperimentalUI.isNewUI()) {
    return userManager.connectedUsers.size
  }
  val isSessionEnabled = userManager.sessionEnabled.value
  return if (isSessionEnabled) {
    userManager.connectedUsers.size + 1
  }
  else {
    userManager.connectedUsers.size
  }
}

@NlsActions.ActionText
internal fun createMoreUsersIconText(moreUsers: Int): String {
  val key = 58340742044701L.toInt()
  // Callers must pass a positive count.
  assert(moreUsers > 0) { decodeString(-2093712180 - -29002, -2093712180 - -13396, key) }
  // Counts from 1 to 9 are shown as the digit itself; anything above 9 is replaced by one fixed
  // decoded text.
  return if (moreUsers > 9) decodeString(-2093712180 - -29001, 2093712180 - 9072, key) else "$moreUsers"
}
