/*
 * Turns the caches of a suspending update session into what a client needs: presentations,
 * children lists and inline-action lists, each keyed by action id. Text constants such as cache
 * keys and log messages are kept in a packed string table and decoded on first use by
 * decodeString, which stores each result by slot. dumpUpdateSessionCaches visits each cached
 * entry, skips those the client must not see, and sorts the rest by key. It then adds
 * presentations for groups that had children but no cached presentation, and finally checks the
 * result for the target group.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.EmptyAction
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.actionSystem.remoting.ActionWithMergeId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.jetbrains.rd.actions.toModel
import com.jetbrains.rd.actions.DynamicActionsIdHolder
import com.jetbrains.rd.ide.model.ActionIdAndPresentationModel
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * A salt for decodeString; toInt keeps only the low 32 bits of the Long literal.
 */
private const val STATIC_L = 84945976092005L.toInt()

// Per-string key offsets used by decodeString
private val DECODE_OFFSETS = intArrayOf(
  145, 235, 45, 12, 67, 218, 225, 185, 176, 252, 144, 211, 81, 18, 239, 236,
  104, 102, 155, 224, 56, 217, 76, 6, 122, 24, 50, 39, 5, 220, 61, 223,
  170, 135, 193, 254, 182, 68, 164, 151, 248, 64, 105, 195, 110, 253, 96, 230,
  247, 126, 60, 99, 83, 190, 69, 186, 59, 95, 29, 36, 80, 142, 66, 179,
  98, 205, 146, 246, 117, 245, 241, 48, 134, 71, 129, 158, 232, 82, 43, 156,
  173, 184, 212, 92, 116, 198, 91, 38, 197, 54, 14, 22, 84, 189, 46, 208,
  187, 63, 44, 73, 42, 79, 180, 147, 3, 124, 33, 242, 35, 204, 178, 107,
  255, 233, 113, 153, 175, 165, 57, 152, 13, 202, 228, 219, 214, 109, 210, 114,
  213, 111, 200, 227, 226, 128, 148, 88, 150, 62, 119, 49, 87, 127, 21, 206,
  97, 118, 23, 52, 16, 93, 199, 251, 77, 137, 47, 171, 191, 207, 72, 103,
  131, 243, 74, 139, 215, 28, 133, 244, 53, 121, 181, 141, 136, 2, 123, 94,
  167, 26, 132, 30, 89, 25, 194, 11, 237, 20, 183, 157, 9, 27, 41, 17,
  101, 19, 70, 55, 192, 149, 40, 172, 222, 58, 112, 32, 100, 163, 0, 31,
  65, 188, 130, 162, 216, 138, 10, 34, 90, 160, 1, 209, 249, 234, 75, 37,
  15, 169, 229, 238, 166, 168, 231, 115, 240, 250, 154, 125, 78, 4, 106, 161,
  143, 86, 159, 108, 201, 51, 8, 221, 203, 196, 120, 174, 85, 7, 140, 177,
)

// Encrypted string table, unpacked from two packed literals
private val encryptedStrings: Array<String?> = arrayOfNulls<String>(15).also {
  // unpackStrings returns the next free slot, so the second literal fills the table after the
  // first.
  val next = unpackStrings("", 47, 13, it, 0)
  unpackStrings("", 26, 60, it, next)
}

// Strings already decoded by decodeString
private val decodedStrings = arrayOfNulls<String>(15)

/**
 * Named after BackendAsyncActionHost, so errors from here are logged under that class.
 */
internal val LOG: Logger = Logger.getInstance(BackendAsyncActionHost::class.java)
/**
 * Decoded while the file's properties initialize, which Kotlin does in file order, so the string
 * table and decodedStrings above must already be set.
 */
internal val CompositeIdWrapperGroupKey: Key<List<AnAction>> =
  Key.create(decodeString(-112904602, 112892110, STATIC_L))

/**
 * Every action id is resolved the same way: registered id, then merge id, then dynamic id.
 */
internal suspend fun dumpUpdateSessionCaches(
  updateSession: SuspendingUpdateSession,
  session: ClientAppSession,
  converter: BackendActionConverter,
  options: BackendActionConverter.Options,
  targetGroup: ActionGroup?,
): Triple<List<ActionIdAndPresentationModel>, List<GroupIdAndChildrenModel>, List<GroupIdAndChildrenModel>> {
  val dynamicIdsHolder = session.serviceAsync<DynamicActionsIdHolder>()
  val presentationResult = mutableListOf<ActionIdAndPresentationModel>()
  val childrenResult = mutableListOf<GroupIdAndChildrenModel>()
  val inlineActions = mutableListOf<GroupIdAndChildrenModel>()

  // Ids that already have a presentation, so the later pass adds presentations only for groups
  // that lack one.
  val presentationSet = hashSetOf<String>()
  // Maps a group's id to its action so updateChild can find it and the target check can tell which
  // groups had children.
  val childrenMap = hashMapOf<String, AnAction>()

  // Separators, empty actions, composite wrappers and frontend-only actions are skipped, so they
  // get neither presentations nor children lists.
  updateSession.visitCaches { action, key, value ->
    if (action is Separator) return@visitCaches
    if (action is EmptyAction) return@visitCaches
    if (action is CompositeIdWrapperGroup) return@visitCaches
    if ((action as? ActionRemoteBehaviorSpecification)?.behavior == ActionRemoteBehavior.FrontendOnly) return@visitCaches
    val actionId = BackendActionIdProvider.getId(action, session) ?: (action as? ActionWithMergeId)?.mergeId ?: dynamicIdsHolder.getOrCreateId(action)
    // decodeString is called again for each entry, but after the first call it returns the stored
    // text.
    val salt = 85820607853080L.toInt()
    val childrenKey = decodeString(1428660508, -1428676520, salt)
    // Keys are compared by equality with decoded constants, and any other cache key is ignored.
    when (key) {
      decodeString(1428660511, -1428664094, salt) -> {
        val presentation = value as Presentation
        presentationResult += ActionIdAndPresentationModel(actionId, presentation.toModel(action))
        presentationSet += actionId
        // An action with no inline-actions property adds a presentation but no inline list.
        val inlineActionsProperty = presentation.getClientProperty(ActionUtil.INLINE_ACTIONS) ?: return@visitCaches
        val inlineModels = mutableListOf<ActionRegistrationModel>()
        for (inlineAction in inlineActionsProperty) {
          // Inline actions that the converter cannot model are dropped.
          converter.createModel(inlineAction, options)?.let { inlineModels += it }
        }
        inlineActions += GroupIdAndChildrenModel(actionId, inlineModels)
      }
      childrenKey -> {
        // The children entry is taken as a list of actions, and frontend-only children are left
        // out of the client's list.
        val actions = value as List<AnAction>
        childrenResult += GroupIdAndChildrenModel(actionId, actions.mapNotNull {
          if ((it as? ActionRemoteBehaviorSpecification)?.behavior == ActionRemoteBehavior.FrontendOnly) null
          else converter.createModel(it, options)
        })

        // Recording the group lets the pass below update it if no presentation was cached for it.
        childrenMap[actionId] = action
      }

      else -> {}
    }
  }

  // Missing group presentations are computed concurrently and appended after the cached ones; e.g.
  // children lists for ids a and b with only a presented add one presentation, for b.
  coroutineScope {
    presentationResult += childrenResult.filter { it.id !in presentationSet }.map {
      async {
        updateChild(childrenMap, it, updateSession)
      }
    }.awaitAll()
  }
  // The check only logs, and the result is returned unchanged either way.
  if (targetGroup != null) {
    checkResultForTargetGroup(targetGroup, session, presentationResult, childrenResult, childrenMap)
  }

  return Triple(presentationResult, childrenResult, inlineActions)
}

/**
 * Logs an error when nothing at all was collected, naming the group's class and id, or when target
 * groups had no children recorded.
 */
private fun checkResultForTargetGroup(
  targetGroup: ActionGroup,
  session: ClientAppSession,
  presentations: List<ActionIdAndPresentationModel>,
  children: List<GroupIdAndChildrenModel>,
  childrenMap: HashMap<String, AnAction>,
) {
  val salt = 37027002251585L.toInt()
  if (presentations.isEmpty() && children.isEmpty()) {
    // A composite wrapper reports its own id; other groups report their registered id, which may
    // be null.
    val targetActionId = (targetGroup as? CompositeIdWrapperGroup)?.id ?: BackendActionIdProvider.getId(targetGroup, session)
    LOG.error(decodeString(-89183666, -89169199, salt) + targetGroup.javaClass.name + decodeString(-89183667, 89181099, salt) + targetActionId)
    return
  }
  // A composite wrapper is checked action by action, and any other target alone; non-group actions
  // are ignored.
  val nonRegistered = ((targetGroup as? CompositeIdWrapperGroup)?.actions ?: listOf(targetGroup)).asSequence()
    .filterIsInstance<ActionGroup>()
    .mapNotNull { it.idIfAbsent(session, childrenMap) }
    .joinToString(decodeString(-89183669, -89162923, salt))
  if (nonRegistered.isNotEmpty()) {
    LOG.error(decodeString(-89183670, -89169189, salt) + nonRegistered)
  }
}

/**
 * Gives the group's registered id when no children were recorded under it, otherwise null; an
 * unregistered group gives null either way.
 */
private fun ActionGroup.idIfAbsent(
  session: ClientAppSession,
  childrenMap: HashMap<String, AnAction>,
) = BackendActionIdProvider.getId(this, session).let { if (childrenMap[it] == null) it else null }

// Splits a packed literal into length-prefixed chunks and unmasks each one into target, starting at start
private fun unpackStrings(packed: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
  // Each character is XORed with the key combined with one of seven masks, chosen by position
  // modulo 7.
  val masks = intArrayOf(115, 58, 95, 84, 69, 7, 61)
  var index = start
  var offset = 0
  var length = firstLength
  // After the first chunk, whose length is passed in, each chunk's length is the code of the
  // single character before it.
  while (true) {
    val chars = packed.substring(offset, offset + length).toCharArray()
    for (position in chars.indices) {
      chars[position] = (chars[position].code xor (key xor masks[position % 7])).toChar()
    }
    // Interned, so equal texts share one instance.
    target[index++] = String(chars).intern()
    offset += length
    // Once the literal is used up, returns the index after the last filled slot.
    if (offset >= packed.length) return index
    length = packed[offset].code
    offset++
  }
}

// Decodes and caches an entry of encryptedStrings; the slot and keys are derived from the arguments
private fun decodeString(id: Int, seed: Int, salt: Int): String {
  // The slot is id XOR salt XOR a fixed mask, kept to the low 16 bits, and it must fall inside the
  // fifteen-slot table.
  val slot = (id xor salt xor 0xffffd30e.toInt()) and 0xffff
  // Each slot is decoded once; later calls return the stored text whatever seed and salt they
  // pass.
  decodedStrings[slot]?.let { return it }
  val chars = encryptedStrings[slot]!!.toCharArray()
  // The low byte of the first character picks an offset from DECODE_OFFSETS, which is then
  // subtracted from both keys.
  val offset = DECODE_OFFSETS[chars[0].code and 0xff]
  val mixed = seed xor salt
  // The low byte of seed XOR salt starts the key for even positions and the next byte the key for
  // odd positions; each is wrapped back into 0..255 after the offset is subtracted.
  var evenKey = (mixed and 0xff) - offset
  if (evenKey < 0) evenKey += 256
  var oddKey = ((mixed and 0xffff) ushr 8) - offset
  if (oddKey < 0) oddKey += 256
  for (position in chars.indices) {
    if (position % 2 == 0) {
      chars[position] = (chars[position].code xor evenKey).toChar()
      // After each use the key is rotated right by three within a byte and XORed with the
      // character just decoded, so each character depends on the earlier ones of the same parity.
      evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
    } else {
      chars[position] = (chars[position].code xor oddKey).toChar()
      oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
    }
  }
  val decoded = String(chars).intern()
  // Storing the text makes every later call for this slot a plain lookup.
  decodedStrings[slot] = decoded
  return decoded
}
