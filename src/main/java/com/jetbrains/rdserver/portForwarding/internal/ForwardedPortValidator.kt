/*
 * Validates a forwarded-port request against the ports already forwarded and returns a
 * PortForwardingResult describing the first problem found, or null when the port is acceptable.
 * validatePort picks a direction-specific check from the port's configuration kind. Direct and
 * reversed checks test the valid range, then duplicates, then cycles through ForwardedPortsFilter;
 * the exposed check tests only the range. Error and debug texts come from an encoded table: it is
 * unpacked when the object initializes, and each entry is decoded by decryptString on first use
 * and cached in decryptedStrings.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientDirectForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration

object ForwardedPortValidator {

  // encoded message table, unpacked at class init and decoded per entry on first use
  private val encryptedStrings: Array<String?> = decodeStringTable()
  /**
   * Holds decoded texts by table index so each entry is decoded at most once; it has the same 8
   * slots as the encoded table, so any index outside 0..7 fails with an array index exception.
   */
  private val decryptedStrings = arrayOfNulls<String>(8)

  private val LOG = Logger.getInstance(ForwardedPortValidator::class.java)

  /**
   * Returns null when the port passes, otherwise the failure result from the chosen check; a
   * configuration of no known kind throws IllegalStateException rather than returning a result.
   */
  fun validatePort(ports: List<ForwardedPort>, port: ForwardedPort): PortForwardingResult? {
    val portConfiguration = port.configuration

    // The first matching branch wins, and global and per-client direct ports share the direct
    // check.
    val validationResult = when {
      portConfiguration.isGlobalForwardedPort() || portConfiguration.isPerClientDirectForwardedPort() -> {
        validateDirectPort(ports, port)
      }
      portConfiguration.isPerClientReversedForwardedPort() -> {
        validateReversePort(ports, port)
      }
      portConfiguration.isExposedPort() -> {
        validateExposedPort(port)
      }
      else -> error(decryptString(200537100 + 33210, -200537100 - 8341, 107318147266993L.toInt()) + portConfiguration::class.simpleName)
    }

    // The guard skips building the concatenated message, and decoding its prefix, when debug
    // logging is off.
    if (LOG.isDebugEnabled) {
      LOG.debug(decryptString(200537100 + 33211, -200537100 - 31487, 107318147266993L.toInt()) + validationResult, null)
    }

    return validationResult
  }

  /**
   * Null means the number lies inside PortForwardingConfiguration.validPortsRange; otherwise the
   * result carries both the rejected number and that range for reporting.
   */
  fun validatePortInRange(portNumber: Int): PortForwardingResult? {
    return if (portNumber !in PortForwardingConfiguration.validPortsRange) {
      PortForwardingResult.PortOutOfValidRange(portNumber, PortForwardingConfiguration.validPortsRange)
    }
    else {
      null
    }
  }

  /**
   * Checks run in a fixed order and the first failure is returned: range, then an existing backend
   * forwarding of the same target number, then a direct/reversed cycle.
   */
  private fun validateDirectPort(ports: List<ForwardedPort>, forwardedPort: ForwardedPort): PortForwardingResult? {
    val configuration = forwardedPort.configuration

    // A configuration of the wrong kind throws IllegalArgumentException; the message lambda, and
    // its decoding, runs only when the check fails.
    require(configuration.isGlobalForwardedPort() || configuration.isPerClientDirectForwardedPort()) {
      decryptString(899795550 + 3697, -899795550 - 13055, 76183230092478L.toInt()) + configuration.javaClass.simpleName
    }

    val portNumber = forwardedPort.targetPortNumber

    // The range check comes first, so an out-of-range number never reaches the filter or cycle
    // scans.
    validatePortInRange(portNumber)?.let { result ->
      return result
    }

    if (ForwardedPortsFilter.filterBackendForwardedPorts(ports, portNumber).isNotEmpty()) {
      return PortForwardingResult.PortAlreadyForwarded(portNumber)
    }

    if (isBackendCyclicForwarding(ports, portNumber)) {
      return PortForwardingResult.CyclicForwardingError(portNumber)
    }

    return null
  }

  /**
   * Mirrors validateDirectPort for reversed ports, but looks for duplicates among frontend
   * forwardings and cycles from the frontend side.
   */
  private fun validateReversePort(ports: List<ForwardedPort>, forwardedPort: ForwardedPort): PortForwardingResult? {
    val configuration = forwardedPort.configuration

    require(configuration.isPerClientReversedForwardedPort()) {
      decryptString(-449701170 - 3946, 449701170 - 23628, 37675902813972L.toInt()) + configuration.javaClass.simpleName
    }

    val portNumber = forwardedPort.targetPortNumber

    validatePortInRange(portNumber)?.let { result ->
      return result
    }

    if (ForwardedPortsFilter.filterFrontendForwardedPorts(ports, portNumber).isNotEmpty()) {
      return PortForwardingResult.PortAlreadyForwarded(portNumber)
    }

    if (isFrontendCyclicForwarding(ports, portNumber)) {
      return PortForwardingResult.CyclicForwardingError(portNumber)
    }

    return null
  }

  /**
   * Only the range is checked here: exposed ports get no duplicate or cycle check, so the list of
   * current ports is not needed.
   */
  private fun validateExposedPort(forwardedPort: ForwardedPort): PortForwardingResult? {
    val configuration = forwardedPort.configuration

    require(configuration.isExposedPort()) {
      decryptString(-1022870280 + 23590, -1022870280 + 31773, 135773529003373L.toInt()) + configuration::class.simpleName
    }

    val portNumber = forwardedPort.targetPortNumber

    validatePortInRange(portNumber)?.let { result ->
      return result
    }

    return null
  }

  private fun isCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    if (isBackendCyclicForwarding(ports, portNumber)) {
      return true
    }

    if (isFrontendCyclicForwarding(ports, portNumber)) {
      return true
    }

    return false
  }

  /**
   * Looks for a cycle starting from a direct forwarding whose target is portNumber and a reversed
   * forwarding whose counterpart is portNumber. For example, direct 8080→9090 with reversed
   * 9090→8080 forms a loop.
   */
  private fun isBackendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    val allDirectPorts = ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.DIRECT, portNumber)
    // Either list being empty rules out a pair, so the second filter and the nested loop are
    // skipped.
    if (allDirectPorts.isEmpty()) {
      return false
    }

    val allReversePorts = ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.REVERSED, portNumber)
    if (allReversePorts.isEmpty()) {
      return false
    }

    // Every direct/reversed pair is compared, and the scan stops at the first cyclic pair.
    for (directPort in allDirectPorts) {
      for (reversePort in allReversePorts) {
        if (isPortsCauseCyclicForwarding(directPort, reversePort)) {
          return true
        }
      }
    }

    return false
  }

  /**
   * Same pair search as the backend variant with the roles swapped: direct ports are matched by
   * counterpart number and reversed ports by target number.
   */
  private fun isFrontendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    val allDirectPorts = ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.DIRECT, portNumber)
    if (allDirectPorts.isEmpty()) {
      return false
    }

    val allReversePorts = ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.REVERSED, portNumber)
    if (allReversePorts.isEmpty()) {
      return false
    }

    for (directPort in allDirectPorts) {
      for (reversePort in allReversePorts) {
        if (isPortsCauseCyclicForwarding(directPort, reversePort)) {
          return true
        }
      }
    }

    return false
  }

  /**
   * A pair is cyclic only when both ends cross-match: the direct target equals the reversed
   * counterpart and the direct counterpart equals the reversed target. Direct 8080/9090 against
   * reversed 9090/8080 matches, while reversed 9090/7070 fails the first test.
   */
  private fun isPortsCauseCyclicForwarding(directPort: ForwardedPort, reversePort: ForwardedPort): Boolean {
    if (directPort.targetPortNumber != reversePort.counterpartPortNumber) {
      return false
    }

    if (directPort.counterpartPortNumber != reversePort.targetPortNumber) {
      return false
    }

    return true
  }

  // splits the length-prefixed encoded blocks into table entries, xor-ing every char with a block key
  private fun decodeStringTable(): Array<String?> {
    val table = arrayOfNulls<String>(8)
    var count = 0
    var data = ""
    var dataLength = data.length
    var segmentLength = 5
    var segmentKey = 3
    var position = -1
    var lastBlock = false
    // Each pass takes segmentLength chars after the current position, decodes them into the next
    // table slot, and reads the char right after the block as the next block's length. When the
    // data runs out, the loop switches once to a second data set with key 79 and returns after
    // finishing it.
    while (true) {
      position++
      val chars = data.substring(position, position + segmentLength).toCharArray()
      for (index in chars.indices) {
        // The per-char key is the block key xor a mask picked by the char's position modulo 7.
        chars[index] = (chars[index].code xor (segmentKey xor segmentMask(index % 7))).toChar()
      }
      table[count++] = String(chars).intern()
      position += segmentLength
      if (position < dataLength) {
        segmentLength = data[position].code
        continue
      }
      if (lastBlock) {
        return table
      }
      data = ""
      dataLength = data.length
      segmentLength = 'C'.code
      segmentKey = 79
      position = -1
      lastBlock = true
    }
  }

  /**
   * Callers pass index % 7, so only 0..6 arrive and the else branch covers 6.
   */
  private fun segmentMask(index: Int): Int = when (index) {
    0 -> 47
    1 -> 9
    2 -> 53
    3 -> 50
    4 -> 119
    5 -> 86
    else -> 99
  }

  /**
   * Decodes the table entry selected by selector and methodKey, using seed xor methodKey for the
   * two starting byte keys, and caches the result.
   */
  private fun decryptString(selector: Int, seed: Int, methodKey: Int): String {
    // The mixed value is masked to 16 bits, and it must land in 0..7 for both arrays to be
    // indexed.
    val index = (selector xor methodKey xor -0x338b) and 0xffff
    var decrypted = decryptedStrings[index]
    if (decrypted == null) {
      val chars = encryptedStrings[index]!!.toCharArray()
      // The first char's low byte picks a shift from charKey, which is subtracted from both
      // starting keys.
      val shift = charKey(chars[0].code and 0xff)
      val mixed = seed xor methodKey
      // Subtraction can go negative, so 256 is added to keep an 8-bit key; a low byte of 10 with
      // shift 22 gives -12, which becomes 244.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions use separate keys. After each char, its key is rotated right by 3
      // within 8 bits (1 becomes 32) and then xored with the decoded char, so each char depends on
      // earlier output of the same parity.
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      // Interning and caching make later calls with the same index return this same instance
      // without decoding again.
      decrypted = String(chars).intern()
      decryptedStrings[index] = decrypted
    }
    return decrypted
  }

  /**
   * Maps each byte value 0..254 to its own entry, and 255 falls to the else branch; decryptString
   * passes only values masked to 0..255.
   */
  private fun charKey(value: Int): Int = when (value) {
    0 -> 22
    1 -> 116
    2 -> 26
    3 -> 63
    4 -> 194
    5 -> 1
    6 -> 160
    7 -> 104
    8 -> 8
    9 -> 20
    10 -> 242
    11 -> 99
    12 -> 146
    13 -> 91
    14 -> 230
    15 -> 137
    16 -> 164
    17 -> 156
    18 -> 79
    19 -> 128
    20 -> 153
    21 -> 205
    22 -> 180
    23 -> 179
    24 -> 187
    25 -> 130
    26 -> 232
    27 -> 202
    28 -> 42
    29 -> 58
    30 -> 80
    31 -> 158
    32 -> 133
    33 -> 93
    34 -> 57
    35 -> 45
    36 -> 135
    37 -> 244
    38 -> 165
    39 -> 161
    40 -> 207
    41 -> 122
    42 -> 54
    43 -> 74
    44 -> 249
    45 -> 19
    46 -> 199
    47 -> 154
    48 -> 192
    49 -> 59
    50 -> 236
    51 -> 208
    52 -> 55
    53 -> 6
    54 -> 247
    55 -> 53
    56 -> 169
    57 -> 41
    58 -> 121
    59 -> 71
    60 -> 18
    61 -> 75
    62 -> 131
    63 -> 246
    64 -> 141
    65 -> 186
    66 -> 210
    67 -> 89
    68 -> 72
    69 -> 228
    70 -> 189
    71 -> 56
    72 -> 78
    73 -> 67
    74 -> 129
    75 -> 30
    76 -> 87
    77 -> 52
    78 -> 48
    79 -> 10
    80 -> 25
    81 -> 216
    82 -> 81
    83 -> 40
    84 -> 23
    85 -> 46
    86 -> 188
    87 -> 51
    88 -> 201
    89 -> 105
    90 -> 252
    91 -> 177
    92 -> 166
    93 -> 190
    94 -> 215
    95 -> 147
    96 -> 226
    97 -> 118
    98 -> 68
    99 -> 151
    100 -> 95
    101 -> 27
    102 -> 182
    103 -> 206
    104 -> 13
    105 -> 172
    106 -> 66
    107 -> 173
    108 -> 159
    109 -> 171
    110 -> 92
    111 -> 120
    112 -> 7
    113 -> 112
    114 -> 134
    115 -> 139
    116 -> 82
    117 -> 162
    118 -> 109
    119 -> 36
    120 -> 214
    121 -> 16
    122 -> 220
    123 -> 73
    124 -> 115
    125 -> 225
    126 -> 227
    127 -> 9
    128 -> 253
    129 -> 198
    130 -> 178
    131 -> 127
    132 -> 84
    133 -> 174
    134 -> 5
    135 -> 34
    136 -> 219
    137 -> 88
    138 -> 12
    139 -> 142
    140 -> 126
    141 -> 229
    142 -> 170
    143 -> 47
    144 -> 114
    145 -> 234
    146 -> 33
    147 -> 28
    148 -> 62
    149 -> 61
    150 -> 94
    151 -> 4
    152 -> 38
    153 -> 175
    154 -> 123
    155 -> 37
    156 -> 193
    157 -> 233
    158 -> 35
    159 -> 176
    160 -> 90
    161 -> 148
    162 -> 191
    163 -> 248
    164 -> 2
    165 -> 103
    166 -> 167
    167 -> 200
    168 -> 237
    169 -> 107
    170 -> 60
    171 -> 136
    172 -> 15
    173 -> 209
    174 -> 125
    175 -> 50
    176 -> 152
    177 -> 218
    178 -> 231
    179 -> 240
    180 -> 77
    181 -> 243
    182 -> 196
    183 -> 119
    184 -> 145
    185 -> 140
    186 -> 29
    187 -> 31
    188 -> 86
    189 -> 213
    190 -> 184
    191 -> 223
    192 -> 197
    193 -> 117
    194 -> 217
    195 -> 124
    196 -> 70
    197 -> 76
    198 -> 11
    199 -> 14
    200 -> 195
    201 -> 97
    202 -> 183
    203 -> 221
    204 -> 245
    205 -> 143
    206 -> 69
    207 -> 254
    208 -> 96
    209 -> 251
    210 -> 65
    211 -> 113
    212 -> 0
    213 -> 204
    214 -> 49
    215 -> 17
    216 -> 238
    217 -> 64
    218 -> 185
    219 -> 132
    220 -> 43
    221 -> 144
    222 -> 32
    223 -> 155
    224 -> 101
    225 -> 211
    226 -> 85
    227 -> 163
    228 -> 157
    229 -> 224
    230 -> 168
    231 -> 222
    232 -> 149
    233 -> 39
    234 -> 138
    235 -> 108
    236 -> 106
    237 -> 21
    238 -> 102
    239 -> 250
    240 -> 241
    241 -> 111
    242 -> 110
    243 -> 255
    244 -> 150
    245 -> 212
    246 -> 24
    247 -> 181
    248 -> 3
    249 -> 239
    250 -> 98
    251 -> 203
    252 -> 44
    253 -> 235
    254 -> 100
    else -> 83
  }
}
