/*
 * Runs once per application when a project opens: it can start a session host listening on a
 * configured port and interface, and it can request a session join link and write it to a
 * configured file. The settings that drive both steps come from `lookup`, keyed by names that
 * `decode` pulls from a string table. That table is unpacked once when the companion initializes,
 * and each decoded entry is cached. The shared `initiatedListening` flag stops later projects from
 * repeating the work, and any failure is logged instead of propagated.
 */
package com.intellij.cwm.plugin.internal

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.CodeWithMeAvailabilityService
import com.intellij.cwm.plugin.options.CodeWithMeSystemSettings
import com.intellij.cwm.plugin.options.LobbyServerConfiguration
import com.intellij.cwm.plugin.session.CodeWithMeHost
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.refactoring.rename.inplace.InplaceRefactoring
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.rd.platform.util.IdeaRdLoggerFactory
import com.jetbrains.rd.util.ILoggerFactory
import com.jetbrains.rd.util.Statics
import kotlinx.coroutines.flow.first
import java.lang.reflect.InvocationTargetException
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.io.path.writeText

internal class RdServerOnProjectOpen : ProjectActivity {

  override suspend fun execute(project: Project) {
    // The full long goes to `lookup`, while `k`, its low 32 bits, is the key passed to every
    // `decode` call in this method.
    val key = 14454077026512L
    val k = key.toInt()
    try {
      if (!CodeWithMeAvailabilityService.isAvailable()) return
      // The availability check runs first, so the flag is only claimed when the feature is
      // available; after that, every later project returns here.
      if (initiatedListening.getAndSet(true)) return
      // Pushes `IdeaRdLoggerFactory` as the current `ILoggerFactory` before any session is
      // started.
      Statics.of(ILoggerFactory::class).push(IdeaRdLoggerFactory)
      InplaceRefactoring.setShowBalloonInHeadlessMode(true)

      // `toIntOrNull` turns a missing or non-numeric value into null, and a null port skips the
      // listening step entirely.
      val extractedPort = lookup(decode(1512055399, -1512058016, k), key)?.toIntOrNull()
      val extractedInterface = lookup(decode(1512055398, -1512063723, k), key)
      val createSessionJoinLinkFileOnProjectOpen = lookup(decode(1512055397, 1512066662, k), key)
        ?.let { Path.of(it).toAbsolutePath() }
      // When both the port and the link file are set, `check` throws `IllegalStateException`; the
      // catch below logs it, so neither action runs.
      check(extractedPort == null || createSessionJoinLinkFileOnProjectOpen == null) {
        decode(1512055396, -1512058977, k)
      }

      if (extractedPort != null) {
        logger.info(decode(1512055395, 1512051749, k) + extractedPort + decode(1512055394, -1512073397, k) + extractedInterface)
        // A missing interface falls back to a decoded default.
        CodeWithMeHost.getInstance(project)
          .startListening(extractedInterface ?: decode(1512055393, 1512059675, k), extractedPort)
      }

      if (createSessionJoinLinkFileOnProjectOpen == null) return
      logger.info(decode(1512055392, -1512048777, k) + createSessionJoinLinkFileOnProjectOpen)

      // An existing file at the target path is renamed to a fresh temp file in the same directory
      // and then deleted, so a file left from an earlier run is gone before the new link is
      // written.
      if (Files.exists(createSessionJoinLinkFileOnProjectOpen)) {
        logger.info(createSessionJoinLinkFileOnProjectOpen.toString() + decode(1512055407, -1512071376, k))
        val tempFilePath = Files.createTempFile(createSessionJoinLinkFileOnProjectOpen.parent, "", decode(1512055406, 1512057763, k))
          .toAbsolutePath()
        Files.move(createSessionJoinLinkFileOnProjectOpen, tempFilePath)
        logger.info(decode(1512055403, 1512076341, k) + createSessionJoinLinkFileOnProjectOpen + decode(1512055402, -1512076268, k) + tempFilePath)
        Files.delete(tempFilePath)
        logger.info(decode(1512055401, 1512067856, k) + tempFilePath)
      }

      val codeWithMeSystemSettings = ApplicationManager.getApplication().getService(CodeWithMeSystemSettings::class.java)
                               ?: throw RuntimeException(decode(1512055400, -1512056046, k) + CodeWithMeSystemSettings::class.java.name + decode(1512055415, 1512058629, k) + CodeWithMeSystemSettings::class.java.classLoader + decode(1512055414, 1512056515, k) + ClientId.currentOrNull + ')')
      // `first` suspends until the configuration leaves `Loading`. A `Disabled` or `Enterprise`
      // result throws, and that error ends up in the catch below.
      when (val lobbyServerConf = codeWithMeSystemSettings.currentConfig.first { it !is LobbyServerConfiguration.Loading }) {
        LobbyServerConfiguration.Disabled -> throw IllegalStateException(decode(1512055413, 1512054465, k))
        is LobbyServerConfiguration.Enterprise -> throw IllegalStateException(decode(1512055412, 1512070628, k))
        is LobbyServerConfiguration.Public -> {
          // Only an editable URL equal to the default triggers the replacement. Later steps still
          // use `lobbyServerConf`, so the logged URL is the value read before the update.
          if (lobbyServerConf.url.isEditable && lobbyServerConf.url.serverURL == CodeWithMeSystemSettings.DEFAULT_LOBBY_URL) {
            logger.error(decode(1512055411, 1512073121, k))
            val settings = ApplicationManager.getApplication().getService(CodeWithMeSystemSettings::class.java)
                           ?: throw RuntimeException(decode(1512055410, -1512056912, k) + CodeWithMeSystemSettings::class.java.name + decode(1512055409, -1512068955, k) + CodeWithMeSystemSettings::class.java.classLoader + decode(1512055408, 1512076070, k) + ClientId.currentOrNull + ')')
            settings.setLobbyUrlToPropertiesComponent(URL(decode(1512055423, 1512047421, k)))
          }
          logger.info(decode(1512055421, 1512055777, k) + lobbyServerConf.url.serverURL)
          // Blocks for up to one minute; a timeout or a failed request throws, and the catch below
          // logs it.
          val url = CodeWithMeHost.getInstance(project).requestJoinLink()
            .toCompletableFuture()
            .get(1L, TimeUnit.MINUTES)

          logger.info(decode(1512055420, 1512076776, k) + url + decode(1512055419, -1512072891, k) + createSessionJoinLinkFileOnProjectOpen)
          // `writeText` replaces any content with the link text, written as UTF-8.
          createSessionJoinLinkFileOnProjectOpen.writeText(url.toString())
          logger.info(decode(1512055417, -1512057108, k) + url + decode(1512055416, -1512050558, k) + createSessionJoinLinkFileOnProjectOpen)
        }
        LobbyServerConfiguration.Loading -> throw IllegalStateException(decode(1512055422, 1512078786, k))
      }
    }
    catch (e: Throwable) {
      // Catching `Throwable` keeps a failure in this optional setup from escaping `execute`; it is
      // logged with its message and stack trace.
      logger.error(decode(1512055367, 1512057089, k) + e.message, e)
    }
  }

  companion object {
    // Per-position masks applied while unpacking the string table
    private val SEGMENT_MASK = intArrayOf(57, 16, 97, 35, 108, 99, 85)

    // Substitution table selecting the start shift from the first character of an entry
    private val SHIFT_TABLE = intArrayOf(
      9, 229, 62, 92, 118, 103, 233, 124, 120, 98,
      18, 78, 180, 113, 73, 139, 234, 165, 116, 47,
      141, 156, 185, 60, 252, 143, 212, 109, 244, 191,
      14, 181, 205, 32, 236, 218, 34, 251, 94, 193,
      80, 17, 2, 169, 105, 91, 1, 190, 79, 125,
      29, 239, 189, 43, 149, 237, 174, 93, 155, 186,
      42, 33, 232, 207, 147, 211, 220, 58, 35, 243,
      111, 199, 171, 227, 20, 61, 135, 38, 148, 53,
      194, 75, 19, 12, 140, 126, 137, 110, 69, 13,
      248, 202, 90, 170, 222, 255, 16, 30, 27, 84,
      217, 242, 128, 203, 112, 56, 138, 55, 226, 249,
      197, 173, 254, 200, 238, 57, 136, 175, 235, 150,
      106, 46, 177, 50, 154, 246, 22, 152, 142, 164,
      88, 8, 176, 245, 182, 241, 97, 115, 221, 163,
      36, 86, 99, 23, 179, 224, 204, 114, 121, 209,
      64, 162, 5, 160, 201, 187, 15, 247, 89, 70,
      228, 157, 195, 117, 68, 223, 76, 39, 168, 134,
      48, 67, 87, 206, 208, 11, 122, 151, 130, 131,
      210, 28, 25, 129, 240, 77, 132, 59, 10, 83,
      96, 65, 81, 101, 3, 184, 188, 40, 4, 85,
      44, 172, 214, 51, 102, 215, 41, 49, 230, 82,
      72, 71, 225, 231, 52, 196, 66, 24, 146, 45,
      145, 144, 159, 133, 0, 95, 219, 21, 192, 108,
      37, 253, 74, 123, 213, 7, 100, 26, 167, 6,
      166, 127, 198, 183, 63, 161, 178, 216, 54, 104,
      250, 158, 153, 119, 31, 107,
    )

    /**
     * Companion initializers run in the order written, and the properties at 131–135 call
     * `decode`. These two arrays must therefore stay above them, or `decode` would read unset
     * arrays.
     */
    private val packedStrings: Array<String?> = unpackStrings()
    /**
     * Holds up to 38 decoded strings, one slot for each table entry; every index that `decode`
     * computes must fall below 38.
     */
    private val decodedStrings = arrayOfNulls<String>(38)

    @JvmField
    val listenOnProjectOpenPortProperty: String = decode(-1446474318, -1446474025, 128392305893158L.toInt())
    @JvmField
    val listenOnInterfaceProperty: String = decode(-1446474315, 1446446768, 128392305893158L.toInt())
    private val createSessionJoinLinkFileOnProjectOpenProperty: String = decode(-1446474316, 1446464559, 128392305893158L.toInt())

    private val logger = Logger.getInstance(RdServerOnProjectOpen::class.java)
    /**
     * Lives in the companion, so one flag is shared by every project in the application.
     */
    private val initiatedListening = AtomicBoolean(false)

    // Splits the length-prefixed blobs into entries and unmasks each one
    private fun unpackStrings(): Array<String?> {
      val unpacked = arrayOfNulls<String>(38)
      var count = 0
      // Each `Triple` holds a blob, the length of its first entry, and a blob-wide mask; entries
      // from both blobs go into one array in order.
      for ((blob, firstLength, mask) in listOf(Triple("", 43, 19), Triple("", 28, 58))) {
        var length = firstLength
        var pos = 0
        while (true) {
          val chars = blob.substring(pos, pos + length).toCharArray()
          for (i in chars.indices) {
            // Each char is XORed with the blob mask combined with a mask chosen by position; with
            // mask 19, position 0 uses 19 xor 57 = 42 and position 1 uses 19 xor 16 = 3.
            chars[i] = (chars[i].code xor (mask xor SEGMENT_MASK[i % 7])).toChar()
          }
          unpacked[count++] = String(chars).intern()
          pos += length
          if (pos >= blob.length) break
          // After the first entry, the code of the char before each entry gives that entry's
          // length; the loop stops once `pos` reaches the end of the blob.
          length = blob[pos].code
          pos++
        }
      }
      return unpacked
    }

    // Decodes an entry of the string table once and caches the result
    private fun decode(id: Int, seed: Int, key: Int): String {
      // Only the low 16 bits of `id xor key xor 0x52b7` are kept, giving the table slot that is
      // used for both the cache and the packed entry.
      val index = (id xor key xor 0x52b7) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = packedStrings[index]!!.toCharArray()
      // The shift comes from the still-encoded first char, looked up in `SHIFT_TABLE` through its
      // low byte.
      val shift = SHIFT_TABLE[chars[0].code and 0xff]
      val mixed = seed xor key
      // The low byte of `seed xor key` keys the even positions and the second byte keys the odd
      // ones. Both are reduced by the shift and wrapped into 0..255; for example, 10 minus a shift
      // of 20 becomes 246.
      var even = (mixed and 0xff) - shift
      if (even < 0) even += 256
      var odd = ((mixed and 0xffff) ushr 8) - shift
      if (odd < 0) odd += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor even).toChar()
          // The next key is the current key rotated right by 3 within 8 bits, XORed with the
          // decoded char, so chars must be decoded in order; for example, key 1 becomes 32 xor
          // char.
          even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor odd).toChar()
          odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      // Caches the result, so later calls for the same slot return early at 165.
      decodedStrings[index] = decoded
      return decoded
    }

    // Resolves the lookup method reflectively and calls it with the given name
    private fun lookup(name: String, key: Long): String? {
      // Builds the call arguments from `name` and resolves a static method from a constant and
      // `key`; `invoke` with a null receiver calls it statically.
      val arguments = ReflectiveCalls.invocationArguments(name)
      val method = ReflectiveCalls.resolveMethod(8155480171499811650L, key)
      return try {
        method.invoke(null, *arguments) as String?
      }
      catch (e: InvocationTargetException) {
        // Rethrows the exception thrown by the invoked method itself, so callers see the original
        // error rather than the reflection wrapper.
        throw e.targetException
      }
    }
  }
}
