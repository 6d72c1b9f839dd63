/*
 * Supplies quick documentation for a caret offset in a thin-client editor by asking the host's
 * quick-doc model over the protocol. A session is started lazily on the IO dispatcher, at most
 * once per target, and kept alive by a lifetime that is either passed in or taken once from the
 * provider. computeDocumentation turns the session's initial element info into highlighted HTML.
 * resolveLink asks the same session for the info behind a link and wraps it in a new target that
 * shares the lifetime and session, so following links never opens a second session.
 */
package com.jetbrains.thinclient.quickDoc

import com.intellij.model.Pointer
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.LinkResolveResult
import com.intellij.platform.backend.presentation.TargetPresentation
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.SessionRequest
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.quickDocHostModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.getProtocolModel
import com.jetbrains.rdclient.ui.RichTextHtmlUtils
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * A target built with only provider, editor and offset starts its own session; resolveLink fills
 * the three initial values so the copy reuses what the original already fetched.
 */
@Suppress("UnstableApiUsage")
class ThinClientDocumentationTarget(
  private val provider: ThinClientEditorDocumentationTargetProvider,
  private val editorId: TextControlId,
  private val offset: Int,
  private val initialLifetime: Lifetime? = null,
  private val initialSession: QuickDocSession? = null,
  private val initialElementInfo: QuickDocElementInfo? = null
) : DocumentationTarget, Pointer<ThinClientDocumentationTarget> {
  /**
   * All session work runs on this IO scope, away from the caller's thread.
   */
  private val scope = CoroutineScope(Dispatchers.IO)

  /**
   * Lazy, so provider.nextLifetime is read at most once, on the first use of lifetime when no
   * initial lifetime was given.
   */
  private val newLifetime by lazy { provider.nextLifetime }
  /**
   * LAZY start means no request reaches the host until the first await; later awaits get the same
   * session instead of sending a new request.
   */
  private val quickDocSessionAsync: Deferred<QuickDocSession> = scope.async(start = CoroutineStart.LAZY) {
    val request = SessionRequest(editorId, offset, false)
    val protocolModel = getProtocolModel(getFrontendProjectSession(provider.project))
    // The session is bound to this target's lifetime, so this is the first use of lifetime that
    // can pull newLifetime from the provider.
    protocolModel.quickDocHostModel.startQuickDocSession.startSuspending(lifetime, request)
  }

  /**
   * The target is its own pointer, and dereference never returns null, so the platform always gets
   * back this same instance with its session.
   */
  override fun createPointer(): ThinClientDocumentationTarget = this

  override fun dereference(): ThinClientDocumentationTarget = this

  /**
   * The getter runs on each access, but both branches give a stable value, so every caller sees
   * the same lifetime.
   */
  val lifetime: Lifetime get() = initialLifetime ?: newLifetime

  /**
   * The lifetime check runs first, so a terminated lifetime yields null even when a session was
   * handed in.
   */
  private suspend fun tryGetOrCreateQuickDocSession(): QuickDocSession? {
    if (lifetime.isNotAlive) return null
    if (initialSession != null) return initialSession
    return quickDocSessionAsync.await()
  }

  /**
   * Handed-in info is returned without checking the lifetime; otherwise the info comes from the
   * session and is null when no session is available.
   */
  private suspend fun tryGetOrCreateQuickDocElementInfo(): QuickDocElementInfo? {
    if (initialElementInfo != null) return initialElementInfo
    val session = tryGetOrCreateQuickDocSession()
    return session?.initialInfo
  }

  override fun computePresentation(): TargetPresentation {
    // The presentation title is a bundle message whose key comes from decodeString.
    return TargetPresentation.builder(PlatformFrontendSplitBundle.message(decodeString(336849900 - 7006, 336849900 - 10796, 42373810519097L.toInt()))).presentation()
  }

  override fun computeDocumentation(): DocumentationResult {
    // Each step can end with null, which means no documentation: no element info, no description
    // HTML, or highlighting that returns nothing.
    return DocumentationResult.asyncDocumentation {
      val info = tryGetOrCreateQuickDocElementInfo() ?: return@asyncDocumentation null
      val descriptionHtml = info.descriptionHtml ?: return@asyncDocumentation null
      val htmlContent = RichTextHtmlUtils.highlightAttributedParts(descriptionHtml) ?: return@asyncDocumentation null
      DocumentationResult.documentation(htmlContent)
    }
  }

  /**
   * Link lookups run in the existing session under the same lifetime, so the new target stops when
   * this one's lifetime ends.
   */
  suspend fun resolveLink(url: String): LinkResolveResult? {
    val session = tryGetOrCreateQuickDocSession() ?: return null
    val info = session.fetchInfoByLink.startSuspending(lifetime, url)
    // The new target gets session and info up front, so its own lazy session request is never
    // started.
    val newTarget = ThinClientDocumentationTarget(provider, editorId, offset, lifetime, session, info)
    return LinkResolveResult.resolvedTarget(newTarget)
  }

  companion object {
    /**
     * Filled once by the init block; entries are indexed by the value decodeString derives.
     */
    private val encodedStrings: Array<String?>
    /**
     * Cache of decoded values, one per entry of encodedStrings; null until first requested.
     */
    private val decodedStrings = arrayOfNulls<String>(6)

    init {
      val chunks = arrayOfNulls<String>(6)
      var count = 0
      // Two packed blobs of length-prefixed chunks, each chunk XOR-masked with the blob's key
      for ((data, firstLength, key) in listOf(Triple("", 8, 97), Triple("", 17, 22))) {
        // The first chunk's length is given; each later length is read from the character that
        // follows the previous chunk.
        var length = firstLength
        var index = -1
        while (true) {
          index++
          val chunk = data.substring(index, index + length).toCharArray()
          for (j in chunk.indices) {
            // The mask cycles with the position inside the chunk and is combined with the blob's
            // own key.
            val mask = when (j % 7) {
              0 -> 13
              1 -> 10
              2 -> 22
              3 -> 115
              4 -> 55
              5 -> 98
              else -> 82
            }
            chunk[j] = (chunk[j].code xor (key xor mask)).toChar()
          }
          // Interned so equal decoded chunks share one String instance.
          chunks[count++] = String(chunk).intern()
          index += length
          // Stops once the next length character would lie past the end of the blob.
          if (index >= data.length) break
          length = data[index].code
        }
      }
      encodedStrings = chunks
    }

    private fun decodeString(id: Int, seed: Int, salt: Int): String {
      // Only the low 16 bits are kept, and the result must fall within the six cache entries or
      // the array access throws.
      val index = (id xor salt xor 0xffffacb4.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The first character's low byte chooses a shift from this fixed table; the shift is
        // subtracted from both starting keys below.
        val shift = when (chars[0].code and 0xff) {
          0 -> 14
          1 -> 92
          2 -> 147
          3 -> 123
          4 -> 178
          5 -> 253
          6 -> 204
          7 -> 151
          8 -> 180
          9 -> 126
          10 -> 172
          11 -> 31
          12 -> 167
          13 -> 72
          14 -> 133
          15 -> 99
          16 -> 164
          17 -> 4
          18 -> 200
          19 -> 15
          20 -> 82
          21 -> 110
          22 -> 220
          23 -> 58
          24 -> 132
          25 -> 162
          26 -> 113
          27 -> 207
          28 -> 33
          29 -> 177
          30 -> 86
          31 -> 112
          32 -> 116
          33 -> 81
          34 -> 46
          35 -> 100
          36 -> 217
          37 -> 7
          38 -> 202
          39 -> 136
          40 -> 19
          41 -> 11
          42 -> 237
          43 -> 145
          44 -> 105
          45 -> 227
          46 -> 80
          47 -> 250
          48 -> 173
          49 -> 221
          50 -> 157
          51 -> 122
          52 -> 29
          53 -> 234
          54 -> 186
          55 -> 183
          56 -> 239
          57 -> 210
          58 -> 119
          59 -> 88
          60 -> 134
          61 -> 30
          62 -> 137
          63 -> 144
          64 -> 206
          65 -> 215
          66 -> 102
          67 -> 218
          68 -> 17
          69 -> 130
          70 -> 44
          71 -> 52
          72 -> 152
          73 -> 225
          74 -> 226
          75 -> 171
          76 -> 174
          77 -> 66
          78 -> 176
          79 -> 54
          80 -> 56
          81 -> 187
          82 -> 67
          83 -> 248
          84 -> 103
          85 -> 166
          86 -> 25
          87 -> 194
          88 -> 21
          89 -> 1
          90 -> 146
          91 -> 83
          92 -> 35
          93 -> 22
          94 -> 159
          95 -> 36
          96 -> 185
          97 -> 59
          98 -> 199
          99 -> 230
          100 -> 229
          101 -> 51
          102 -> 141
          103 -> 101
          104 -> 138
          105 -> 155
          106 -> 84
          107 -> 16
          108 -> 142
          109 -> 47
          110 -> 95
          111 -> 203
          112 -> 249
          113 -> 189
          114 -> 197
          115 -> 192
          116 -> 8
          117 -> 97
          118 -> 93
          119 -> 124
          120 -> 170
          121 -> 65
          122 -> 129
          123 -> 3
          124 -> 118
          125 -> 20
          126 -> 156
          127 -> 45
          128 -> 76
          129 -> 24
          130 -> 193
          131 -> 160
          132 -> 198
          133 -> 41
          134 -> 179
          135 -> 75
          136 -> 228
          137 -> 181
          138 -> 245
          139 -> 38
          140 -> 219
          141 -> 28
          142 -> 61
          143 -> 70
          144 -> 161
          145 -> 26
          146 -> 184
          147 -> 165
          148 -> 201
          149 -> 23
          150 -> 62
          151 -> 121
          152 -> 163
          153 -> 244
          154 -> 108
          155 -> 114
          156 -> 91
          157 -> 238
          158 -> 143
          159 -> 39
          160 -> 69
          161 -> 2
          162 -> 87
          163 -> 140
          164 -> 150
          165 -> 64
          166 -> 242
          167 -> 107
          168 -> 98
          169 -> 89
          170 -> 224
          171 -> 232
          172 -> 252
          173 -> 71
          174 -> 211
          175 -> 148
          176 -> 53
          177 -> 246
          178 -> 223
          179 -> 139
          180 -> 175
          181 -> 235
          182 -> 13
          183 -> 12
          184 -> 195
          185 -> 94
          186 -> 231
          187 -> 43
          188 -> 32
          189 -> 106
          190 -> 42
          191 -> 243
          192 -> 0
          193 -> 205
          194 -> 214
          195 -> 212
          196 -> 18
          197 -> 55
          198 -> 120
          199 -> 247
          200 -> 40
          201 -> 104
          202 -> 251
          203 -> 48
          204 -> 241
          205 -> 50
          206 -> 109
          207 -> 6
          208 -> 117
          209 -> 154
          210 -> 213
          211 -> 5
          212 -> 255
          213 -> 168
          214 -> 37
          215 -> 9
          216 -> 49
          217 -> 78
          218 -> 131
          219 -> 111
          220 -> 79
          221 -> 153
          222 -> 127
          223 -> 34
          224 -> 57
          225 -> 209
          226 -> 191
          227 -> 169
          228 -> 74
          229 -> 149
          230 -> 10
          231 -> 125
          232 -> 233
          233 -> 85
          234 -> 240
          235 -> 68
          236 -> 135
          237 -> 115
          238 -> 208
          239 -> 73
          240 -> 216
          241 -> 188
          242 -> 96
          243 -> 254
          244 -> 236
          245 -> 128
          246 -> 196
          247 -> 222
          248 -> 60
          249 -> 63
          250 -> 158
          251 -> 77
          252 -> 182
          253 -> 90
          254 -> 27
          else -> 190
        }
        // The low byte of seed xor salt seeds the even-position key and the second byte seeds the
        // odd-position key.
        val mixed = seed xor salt
        var evenKey = (mixed and 0xff) - shift
        // Wraps the difference back into 0..255; for example a low byte of 10 with shift 30 gives
        // -20, which becomes 236.
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        // Even and odd positions each use their own rolling key
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // The key is rotated right by 3 within 8 bits and XORed with the character just
            // decoded, so every later position depends on all earlier plain characters of the same
            // parity; a key of 1 rotates to 32 before the XOR.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          } else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        // Stored so each index is decoded at most once in the normal case; later calls return the
        // cached value.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
