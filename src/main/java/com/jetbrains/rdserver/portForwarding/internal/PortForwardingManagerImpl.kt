/*
 * Keeps the server-side list of forwarded ports and lets subclasses add direct or reverse ports to
 * it. Each add checks that it runs on the EDT and that forwarding is enabled, builds a
 * ForwardedPortImpl, and asks ForwardedPortValidator for an error; only when there is none is the
 * port appended to a ViewableList that readers see as forwardedPorts. Reverse ports also need a
 * yes from the controller session, which is awaited through a suspending protocol call; a decline
 * leaves the list unchanged. Log and error texts are decoded on demand by index from a table that
 * the companion object builds once in its initializer.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.application
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortAlreadyForwardedException
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpForwardingConfigurationImpl
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpReversedForwardingConfigurationImpl
import com.jetbrains.rdserver.unattendedHost.getControllerSessionOrNull

/**
 * Subclasses add ports only through the protected create methods; removal and queries come from
 * the PortForwardingManager overrides, and all of them touch the same list on the EDT.
 */
abstract class PortForwardingManagerImpl : LifetimedService(), PortForwardingManager {
  companion object {
    // Encoded string literals and the cache of their decoded forms.
    private val encryptedStrings: Array<String?>
    /**
     * Same slot numbering as encryptedStrings; a null slot means that string has not been decoded
     * yet.
     */
    private val decryptedStrings: Array<String?>
    private val logger: Logger

    init {
      // Room for 36 entries, and count is the next free slot, so a 37th chunk would throw
      // ArrayIndexOutOfBoundsException.
      val strings = arrayOfNulls<String>(36)
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunkLength = 6
      // Position starts at -1 because the loop increments before reading, so the first chunk of
      // fixed length 6 starts at index 0.
      var position = -1
      var chunkKey = 106
      var secondPart = false
      // The data holds length-prefixed chunks, each one XOR-masked with a rotating key.
      while (true) {
        position++
        val chars = data.substring(position, position + chunkLength).toCharArray()
        var charIndex = 0
        do {
          // The mask repeats every 7 characters, e.g. charIndex 8 gives 8 % 7 = 1 and so mask 121;
          // it is XORed with chunkKey, so each pass has its own effective key.
          val mask = when (charIndex % 7) {
            0 -> 60
            1 -> 121
            2 -> 44
            3 -> 71
            4 -> 63
            5 -> 8
            else -> 117
          }
          chars[charIndex] = (chars[charIndex].code xor (chunkKey xor mask)).toChar()
          charIndex++
        }
        while (charIndex < chars.size)
        // Chunks are stored in the order they are read, so a chunk's position in the data is its
        // slot.
        strings[count++] = String(chars).intern()
        position += chunkLength
        // The character right after a chunk holds the next chunk's length; continue then runs
        // position++ again, which skips that prefix character.
        if (position < dataLength) {
          chunkLength = data[position].code
          continue
        }
        // When the first block is used up, the loop reloads a second block with key 118 and a
        // first length of '/'.code, i.e. 47, and stops after that block ends.
        if (secondPart) {
          break
        }
        data = ""
        dataLength = data.length
        chunkLength = '/'.code
        position = -1
        chunkKey = 118
        secondPart = true
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(36)
      logger = Logger.getInstance(PortForwardingManagerImpl::class.java)
    }

    // Decodes the string selected by index and salt once and caches the result.
    private fun decryptString(index: Int, key: Int, salt: Int): String {
      // Combines the caller's index with the salt and a fixed constant, keeping 16 bits; the
      // result has to fall in 0..35, otherwise the array access throws.
      val slot = (index xor salt xor 0xffffb770.toInt()) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The offset comes from the low byte of the stored first character, mapped through
        // substitute, so both starting keys depend on the stored text itself.
        val offset = substitute(chars[0].code and 0xff)
        // The low byte of key xor salt seeds the key for even positions and the second byte seeds
        // the one for odd positions, each lowered by the offset.
        val seed = key xor salt
        var evenKey = (seed and 0xff) - offset
        // Wraps back into 0..255: a low byte of 10 with an offset of 40 gives -30, which becomes
        // 226.
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((seed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key rotates right by 3 within 8 bits and is then XORed with the character just
            // decoded, so each position depends on the one two places before it and decoding has
            // to run in order.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // After the first call, later calls with the same slot return the cached interned instance
        // without decoding again.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }

    /**
     * Input is masked to 0..255 by the caller; values 0..254 come from the table and 255 falls to
     * the else branch.
     */
    private fun substitute(value: Int): Int = when (value) {
      0 -> 255
      1 -> 40
      2 -> 137
      3 -> 170
      4 -> 121
      5 -> 77
      6 -> 29
      7 -> 202
      8 -> 187
      9 -> 120
      10 -> 199
      11 -> 15
      12 -> 56
      13 -> 103
      14 -> 37
      15 -> 151
      16 -> 204
      17 -> 140
      18 -> 195
      19 -> 220
      20 -> 85
      21 -> 50
      22 -> 14
      23 -> 148
      24 -> 233
      25 -> 208
      26 -> 25
      27 -> 163
      28 -> 111
      29 -> 95
      30 -> 247
      31 -> 132
      32 -> 183
      33 -> 60
      34 -> 96
      35 -> 1
      36 -> 30
      37 -> 98
      38 -> 76
      39 -> 155
      40 -> 72
      41 -> 200
      42 -> 185
      43 -> 105
      44 -> 116
      45 -> 159
      46 -> 141
      47 -> 128
      48 -> 234
      49 -> 230
      50 -> 165
      51 -> 135
      52 -> 92
      53 -> 171
      54 -> 224
      55 -> 5
      56 -> 58
      57 -> 239
      58 -> 107
      59 -> 160
      60 -> 104
      61 -> 167
      62 -> 7
      63 -> 101
      64 -> 36
      65 -> 57
      66 -> 238
      67 -> 130
      68 -> 12
      69 -> 46
      70 -> 24
      71 -> 99
      72 -> 52
      73 -> 53
      74 -> 39
      75 -> 232
      76 -> 43
      77 -> 32
      78 -> 84
      79 -> 45
      80 -> 250
      81 -> 19
      82 -> 138
      83 -> 78
      84 -> 89
      85 -> 172
      86 -> 243
      87 -> 205
      88 -> 181
      89 -> 216
      90 -> 194
      91 -> 207
      92 -> 109
      93 -> 175
      94 -> 61
      95 -> 235
      96 -> 184
      97 -> 139
      98 -> 146
      99 -> 100
      100 -> 38
      101 -> 154
      102 -> 0
      103 -> 164
      104 -> 129
      105 -> 191
      106 -> 48
      107 -> 41
      108 -> 123
      109 -> 86
      110 -> 115
      111 -> 157
      112 -> 136
      113 -> 197
      114 -> 125
      115 -> 134
      116 -> 80
      117 -> 97
      118 -> 51
      119 -> 42
      120 -> 28
      121 -> 180
      122 -> 26
      123 -> 126
      124 -> 20
      125 -> 67
      126 -> 192
      127 -> 23
      128 -> 16
      129 -> 242
      130 -> 246
      131 -> 182
      132 -> 75
      133 -> 209
      134 -> 177
      135 -> 82
      136 -> 215
      137 -> 17
      138 -> 223
      139 -> 245
      140 -> 240
      141 -> 118
      142 -> 193
      143 -> 124
      144 -> 70
      145 -> 173
      146 -> 27
      147 -> 11
      148 -> 150
      149 -> 131
      150 -> 4
      151 -> 62
      152 -> 226
      153 -> 189
      154 -> 254
      155 -> 91
      156 -> 252
      157 -> 253
      158 -> 206
      159 -> 127
      160 -> 133
      161 -> 152
      162 -> 44
      163 -> 9
      164 -> 168
      165 -> 222
      166 -> 225
      167 -> 217
      168 -> 113
      169 -> 190
      170 -> 248
      171 -> 21
      172 -> 73
      173 -> 90
      174 -> 143
      175 -> 119
      176 -> 231
      177 -> 83
      178 -> 22
      179 -> 212
      180 -> 3
      181 -> 153
      182 -> 122
      183 -> 31
      184 -> 13
      185 -> 114
      186 -> 158
      187 -> 251
      188 -> 66
      189 -> 221
      190 -> 176
      191 -> 35
      192 -> 10
      193 -> 2
      194 -> 161
      195 -> 106
      196 -> 162
      197 -> 147
      198 -> 33
      199 -> 149
      200 -> 179
      201 -> 81
      202 -> 203
      203 -> 102
      204 -> 166
      205 -> 144
      206 -> 198
      207 -> 112
      208 -> 156
      209 -> 69
      210 -> 63
      211 -> 59
      212 -> 54
      213 -> 196
      214 -> 87
      215 -> 71
      216 -> 94
      217 -> 249
      218 -> 244
      219 -> 8
      220 -> 218
      221 -> 93
      222 -> 49
      223 -> 74
      224 -> 201
      225 -> 169
      226 -> 88
      227 -> 214
      228 -> 34
      229 -> 213
      230 -> 236
      231 -> 178
      232 -> 108
      233 -> 219
      234 -> 227
      235 -> 79
      236 -> 228
      237 -> 237
      238 -> 229
      239 -> 145
      240 -> 64
      241 -> 18
      242 -> 65
      243 -> 186
      244 -> 142
      245 -> 68
      246 -> 174
      247 -> 211
      248 -> 241
      249 -> 110
      250 -> 47
      251 -> 117
      252 -> 210
      253 -> 188
      254 -> 6
      else -> 55
    }
  }

  /**
   * Starts false; while it is false, both create methods throw from assertPortForwardingEnabled.
   */
  val portForwardingEnabled: Property<Boolean> = Property(false)

  /**
   * Only this class changes the list; readers get it as IViewableList through forwardedPorts, so
   * they can watch adds and removes but cannot edit it.
   */
  private val mutableForwardedPortsList = ViewableList<ForwardedPortImpl>()

  internal val forwardedPorts: IViewableList<ForwardedPortImpl>
    get() = mutableForwardedPortsList

  @Deprecated("Please use tryCreatePort() method instead.")
  protected fun createPort(portNumber: Int,
                           labels: Set<String>,
                           configuration: PortConfiguration,
                           presentation: PortPresentation): ForwardedPort {
    // Wraps the result API in exceptions: Success returns the port, PortAlreadyForwarded becomes
    // PortAlreadyForwardedException, and any other error becomes IllegalStateException.
    val result = createDirectPort(portNumber, configuration, presentation, labels)
    if (result is PortForwardingResult.Success) {
      return result.port
    }
    else {
      val error = result as PortForwardingResult.Error
      if (error !is PortForwardingResult.PortAlreadyForwarded) {
        throw IllegalStateException(error.message)
      }
      // A per-client reversed port clashes with ports forwarded on the frontend, while every other
      // kind is checked against backend-forwarded ports with the same number.
      val conflictsWithFrontendPorts = configuration.isPerClientReversedForwardedPort()
      val ports = if (conflictsWithFrontendPorts) {
        ForwardedPortsFilter.filterFrontendForwardedPorts(forwardedPorts, portNumber)
      }
      else {
        ForwardedPortsFilter.filterBackendForwardedPorts(forwardedPorts, portNumber)
      }
      throw PortAlreadyForwardedException(error.message, ports.single())
    }
  }

  protected fun createDirectPort(portNumber: Int,
                                 configuration: PortConfiguration,
                                 presentation: PortPresentation,
                                 labels: Set<String> = emptySet()): PortForwardingResult {
    // toInt keeps the low 32 bits of the Long, and decryptString uses that value to pick each
    // message's slot and key.
    val salt = 63513829723080L.toInt()
    ThreadingAssertions.assertEventDispatchThread()
    assertPortForwardingEnabled()
    val forwardedPort = ForwardedPortImpl.create(portNumber, labels, configuration, presentation)
    // Validation runs on a snapshot taken before the add; any non-null result is returned
    // unchanged and the list is left as it was.
    ForwardedPortValidator.validatePort(forwardedPorts.toList(), forwardedPort)?.let {
      return it
    }
    // Logs the port number, the configuration's class name, its moniker and the labels before the
    // add, then logs again once the port is in the list.
    logger.info(decryptString(146667330 + 1405, -146667330 - -12904, salt) + portNumber +
                decryptString(146667330 + 1390, -146667330 - -29230, salt) + forwardedPort.configuration::class.java.simpleName +
                decryptString(146667330 + 1391, 146667330 - 10487, salt) + configuration.moniker +
                decryptString(146667330 + 1392, 146667330 - 17854, salt) + labels)
    mutableForwardedPortsList.add(forwardedPort)
    logger.info(decryptString(146667330 + 1393, 146667330 - 1450, salt) + portNumber)
    return PortForwardingResult.Success(forwardedPort)
  }

  protected suspend fun createReversePort(portNumber: Int,
                                          configuration: PortConfiguration,
                                          presentation: PortPresentation,
                                          labels: Set<String> = emptySet()): PortForwardingResult {
    val salt = 5132598844977L.toInt()
    ThreadingAssertions.assertEventDispatchThread()
    assertPortForwardingEnabled()
    // Validation comes before the confirmation request, so users are never asked about a port that
    // would be rejected anyway.
    val forwardedPort = ForwardedPortImpl.create(portNumber, labels, configuration, presentation)
    ForwardedPortValidator.validatePort(forwardedPorts.toList(), forwardedPort)?.let {
      return it
    }
    // Suspends until the controller answers; false returns DeclinedByUsers and nothing is added.
    if (!isForwardingConfirmed(portNumber)) {
      return PortForwardingResult.DeclinedByUsers(portNumber)
    }
    mutableForwardedPortsList.add(forwardedPort)
    logger.info(decryptString(-112982340 - -(-23920).toChar().code, 112982340 - (-26404).toChar().code, salt) + portNumber)
    return PortForwardingResult.Success(forwardedPort)
  }

  override fun isPortForwardingEnabled(): Boolean {
    return portForwardingEnabled.value
  }

  @RequiresEdt
  override fun removePort(port: ForwardedPort): Boolean {
    val salt = 121055762266283L.toInt()
    val hostPortNumber = port.targetPortNumber
    logger.info(decryptString(-2109047370 - -4628, 2109047370 - 1249, salt) + hostPortNumber)
    // Ports in the list are ForwardedPortImpl, so the cast below works once contains passes;
    // isValid is cleared before removal so holders of the object can see it is gone.
    if (mutableForwardedPortsList.contains(port)) {
      (port as ForwardedPortImpl).isValid = false
      return mutableForwardedPortsList.remove(port)
    }
    else if (logger.isDebugEnabled) {
      logger.debug(decryptString(-2109047370 - -4627, -2109047370 - -30293, salt) + port.targetPortNumber +
                   decryptString(-2109047370 - -4626, -2109047370 - -2494, salt), null)
    }
    return false
  }

  @RequiresEdt
  override fun getPorts(label: String): List<ForwardedPort> = mutableForwardedPortsList.filter { it.labels.contains(label) }

  @RequiresEdt
  override fun getPorts(): List<ForwardedPort> {
    // Returns a copy, so callers can iterate it while the list changes.
    return mutableForwardedPortsList.toList()
  }

  @Deprecated("Please use getPorts() method instead or consider using methods from one of the dedicated interfaces: [GlobalPortForwardingManager] or [PerClientPortForwardingManager].")
  @RequiresEdt
  override fun getPorts(hostPortNumber: Int): List<ForwardedPort> {
    // Only DIRECT ports whose target number equals hostPortNumber are returned.
    return ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(forwardedPorts, PortDirectionType.DIRECT, hostPortNumber)
  }

  private fun assertPortForwardingEnabled() {
    val salt = 76272266805018L.toInt()
    // require throws IllegalArgumentException, and its message lambda, with the decoding, runs
    // only when forwarding is disabled.
    require(isPortForwardingEnabled()) {
      decryptString(2057405790 + 17185, -2057405790 - 3362, salt)
    }
  }

  /**
   * UrlExposure uses its exposed URL and TcpForwarding uses its type; any other configuration
   * throws IllegalStateException.
   */
  private val PortConfiguration.moniker: String
    get() = when (this) {
      is PortConfiguration.UrlExposure -> exposedUrl
      is PortConfiguration.TcpForwarding -> type.toString()
      else -> error(decryptString(324267180 + (-4392).toChar().code, 324267180 + (-10497).toChar().code,
                                  105110410325218L.toInt()) + javaClass)
    }

  /**
   *  Checks that the target port number is in the valid range and, depending on the configuration kind,
   *  the preferred port number and that the port is not forwarded yet.
   */
  private fun checkPort(port: ForwardedPort, isPerClient: Boolean) {
    val salt = 126084202899069L.toInt()
    val validPortsRange = PortForwardingConfiguration.validPortsRange
    val targetPortNumber = port.targetPortNumber
    // The range check runs first for every kind; e.g. a global config with isPerClient true skips
    // the first branch and reaches the exposed check or the final error.
    check(targetPortNumber in validPortsRange) {
      decryptString(-1142930400 + -(-19706).toChar().code, -1142930400 - 20612, salt) + port.targetPortNumber +
      decryptString(-1142930400 + -(-19701).toChar().code, -1142930400 - 17713, salt)
    }

    val configuration = port.configuration
    if (configuration.isGlobalForwardedPort() && !isPerClient) {
      assertPortNotForwarded(port.targetPortNumber)
      return
    }

    // Both per-client TCP kinds also check the preferred number against the same range before the
    // duplicate check.
    if (configuration is PerClientTcpForwardingConfigurationImpl && isPerClient) {
      assertPortNumber(configuration.attributes.preferredPortNumber)
      assertPortNotForwarded(port.targetPortNumber)
      return
    }

    if (configuration is PerClientTcpReversedForwardingConfigurationImpl && isPerClient) {
      assertPortNumber(configuration.attributes.preferredPortNumber)
      assertPortNotForwarded(port.targetPortNumber)
      return
    }

    if (configuration.isExposedPort()) {
      return
    }

    // Any configuration not handled above is rejected, with its class name in the message.
    error(decryptString(-1142930400 + -(-19700).toChar().code, -1142930400 + -(-30859).toChar().code, salt) +
          configuration.javaClass.name)
  }

  private fun assertPortNumber(portNumber: Int) {
    val salt = 117106985229864L.toInt()
    check(portNumber in PortForwardingConfiguration.validPortsRange) {
      decryptString(-406972350 - -(-12032).toChar().code, -406972350 - -(-27390).toChar().code, salt) + portNumber
    }
  }

  private fun assertPortNumberInRange(portNumber: Int) {
    val salt = 45030295315676L.toInt()
    // Same range check as assertPortNumber, but the message also shows the allowed range.
    check(portNumber in PortForwardingConfiguration.validPortsRange) {
      decryptString(-1858179390 - 23307, -1858179390 - 23368, salt) + PortForwardingConfiguration.validPortsRange +
      decryptString(-1858179390 - 23314, 1858179390 + 10421, salt) + portNumber
    }
  }

  private fun assertPortNotForwarded(portNumber: Int) {
    val salt = 75983040351329L.toInt()
    // Only backend-forwarded ports are searched, and the exception carries the first match.
    val ports = ForwardedPortsFilter.filterBackendForwardedPorts(forwardedPorts, portNumber)
    if (ports.isNotEmpty()) {
      throw PortAlreadyForwardedException(
        decryptString(-773968350 - -(-29462).toChar().code, -773968350 - -(-13941).toChar().code, salt) + portNumber +
        decryptString(-773968350 - -(-29459).toChar().code, -773968350 - -(-23474).toChar().code, salt),
        ports.first())
    }
  }

  private suspend fun isForwardingConfirmed(portNumber: Int): Boolean {
    val salt = 86095734455825L.toInt()
    // Without a controller session, checkNotNull throws IllegalStateException, so no question can
    // be asked.
    val controller = checkNotNull(application.getControllerSessionOrNull()) {
      decryptString(1179892140 + (-12334).toChar().code, 1179892140 + (-11672).toChar().code, salt) + portNumber
    }
    // Suspends until the controller replies through the protocol model; the boolean answer is
    // logged with the port number and returned.
    val confirmed = controller.protocol.portForwardingModel.askReverseForwardingConfirmation.startSuspending(portNumber)
    logger.info(decryptString(1179892140 + (-12395).toChar().code, -1179892140 + -(-11286).toChar().code, salt) + portNumber +
                decryptString(1179892140 + (-12396).toChar().code, 1180023210 - (-12248).toChar().code, salt) + confirmed)
    return confirmed
  }
}
