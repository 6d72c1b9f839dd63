/*
 * Watches a component adapter's rendering and recovers when frames stop being flushed: once
 * scheduled, inspect() runs on this alarm and compares the time since the last notifyFlush() with
 * a polling interval while the adapter has collected draw operations. When a flush is overdue, it
 * reads Swing repaint state (a RepaintManager field, the window's buffer strategy, the vsync
 * request, a root pane flag), logs it, and can repair that state and force adapter.flush().
 * Settings are read once per class load, and inspect() reschedules itself until the alarm is
 * disposed. The file-level suppression allows the calls into the internal SwingUtilities3 API.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.rdserver.lux.util

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.Alarm
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.rd.platform.codeWithMe.lux.util.setField
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.sun.java.swing.SwingUtilities3
import java.lang.reflect.InvocationTargetException
import java.time.Instant
import javax.swing.RepaintManager
import javax.swing.RootPaneContainer
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * The alarm is created with the adapter's disposable as parent, so disposing the adapter cancels
 * pending requests and sets isDisposed, which ends the polling loop in inspect().
 */
class LuxFlushAwareAlarm(
    private val adapter: LuxComponentAdapter,
) : Alarm(adapter.disposable) {

    /**
     * Companion properties are set up in textual order, so the string tables and their init block
     * must stay above every property that calls decode().
     */
    companion object {
        private const val SETTINGS_SALT = 72093787457293L
        private const val INSPECT_SALT = 47508313016254L

        // Encoded string table, unpacked once and decoded on first use of each entry
        private val encodedStrings = arrayOfNulls<String>(40)
        /**
         * Cache of decoded entries by index: decode() fills a slot on first use and returns the
         * stored string afterwards.
         */
        private val decodedStrings = arrayOfNulls<String>(40)

        /**
         * The second call starts writing at the slot count returned by the first, so both batches
         * share encodedStrings without overlap.
         */
        init {
            val count = unpackStrings("", 7, 11, 0)
            unpackStrings("", 25, 112, count)
        }

        private val FLUSH_AWARE_ENABLED_KEY = decode(1533566698, 1533563057, SETTINGS_SALT.toInt())
        private val FLUSH_AWARE_INFORM_KEY = decode(1533566699, 1533544717, SETTINGS_SALT.toInt())
        private val FLUSH_AWARE_INTERVAL_KEY = decode(1533566700, -1533550512, SETTINGS_SALT.toInt())
        private val FLUSH_AWARE_FIRST_FLUSH_DELAY_KEY = decode(1533566701, -1533559344, SETTINGS_SALT.toInt())
        private val FLUSH_AWARE_FORCE_FLUSH_KEY = decode(1533566702, -1533554022, SETTINGS_SALT.toInt())
        private val FLUSH_AWARE_AUTO_RECOVERY = decode(1533566703, -1533559772, SETTINGS_SALT.toInt())

        /**
         * A missing setting falls back to the default; toBoolean() gives true only for "true" in
         * any case, so any other present value turns a switch off.
         */
        private val flushAwareEnabled =
            lookupSetting(decode(1533566675, 1533563256, SETTINGS_SALT.toInt()))?.toBoolean() ?: true
        private val flushAwareInformEnabled =
            lookupSetting(decode(1533566676, -1533563267, SETTINGS_SALT.toInt()))?.toBoolean() ?: true
        /**
         * toIntOrNull() maps non-numeric text to null, so a setting of "abc" yields the 100 ms
         * default interval just as an absent one does.
         */
        private val flushAwareIntervalMs =
            lookupSetting(decode(1533566677, -1533571036, SETTINGS_SALT.toInt()))?.toIntOrNull() ?: 100
        private val flushAwareFirstFlushDelayMs =
            lookupSetting(decode(1533566678, -1533552073, SETTINGS_SALT.toInt()))?.toIntOrNull() ?: 2000
        private val flushAwareForceFlush =
            lookupSetting(decode(1533566679, 1533549397, SETTINGS_SALT.toInt()))?.toBoolean() ?: true
        private val flushAwareAutoRecovery =
            lookupSetting(decode(1533566696, -1533566036, SETTINGS_SALT.toInt()))?.toBoolean() ?: true

        private val logger = Logger.getInstance(LuxFlushAwareAlarm::class.java)

        /**
         * The reflective method is invoked with a null receiver, which Method.invoke accepts only
         * for a static method; its result is cast to a nullable String.
         */
        private fun lookupSetting(key: String): String? =
            invokeResolved(-8722528318302518113L, SETTINGS_SALT, null, ReflectiveCalls.invocationArguments(key)) as String?

        private fun invokeResolved(methodId: Long, salt: Long, receiver: Any?, args: Array<out Any?>): Any? {
            // Resolves the target from methodId and salt on every call, without caching.
            val method = ReflectiveCalls.resolveMethod(methodId, salt)
            try {
                return method.invoke(receiver, *args)
            } catch (e: InvocationTargetException) {
                // Rethrows the exception raised inside the invoked method itself, so callers see
                // that failure rather than the reflection wrapper.
                throw e.targetException
            }
        }

        // Each segment is prefixed by its length, except the first one whose length is given
        private fun unpackStrings(blob: String, firstLength: Int, key: Int, start: Int): Int {
            // Each character is XORed with key XOR a mask that repeats every seven positions, and
            // every finished segment fills the next slot; the return value is the next free slot
            // index.
            var count = start
            var pos = 0
            var length = firstLength
            while (true) {
                val chars = blob.substring(pos, pos + length).toCharArray()
                var j = 0
                do {
                    val mask = when (j % 7) {
                        0 -> 9
                        1 -> 15
                        2 -> 19
                        3 -> 80
                        4 -> 35
                        5 -> 4
                        else -> 6
                    }
                    chars[j] = (chars[j].code xor (key xor mask)).toChar()
                    j++
                } while (j < chars.size)
                encodedStrings[count++] = String(chars).intern()
                pos += length
                if (pos >= blob.length) {
                    return count
                }
                // The character that follows a segment carries the length of the next one as its
                // code.
                length = blob[pos].code
                pos++
            }
        }

        private fun decode(id: Int, seed: Int, salt: Int): String {
            // Only the low 16 bits of the XORed id form the index, and they must fall below 40 or
            // both table reads throw.
            val index = (id xor salt xor 0xffffd9c5.toInt()) and 0xffff
            decodedStrings[index]?.let { return it }
            // Fails with a NullPointerException if the slot was never filled by unpackStrings.
            val chars = encodedStrings[index]!!.toCharArray()
            // The starting offset comes from a 256-way lookup on the low byte of the first stored
            // character; that character is itself decoded later in the loop.
            val shift = when (chars[0].code and 0xff) {
                0 -> 79
                1 -> 61
                2 -> 190
                3 -> 110
                4 -> 183
                5 -> 235
                6 -> 193
                7 -> 5
                8 -> 210
                9 -> 145
                10 -> 49
                11 -> 134
                12 -> 57
                13 -> 37
                14 -> 141
                15 -> 139
                16 -> 133
                17 -> 185
                18 -> 87
                19 -> 164
                20 -> 142
                21 -> 168
                22 -> 155
                23 -> 208
                24 -> 118
                25 -> 109
                26 -> 103
                27 -> 245
                28 -> 127
                29 -> 144
                30 -> 69
                31 -> 156
                32 -> 153
                33 -> 53
                34 -> 34
                35 -> 88
                36 -> 30
                37 -> 158
                38 -> 175
                39 -> 184
                40 -> 92
                41 -> 111
                42 -> 194
                43 -> 125
                44 -> 199
                45 -> 13
                46 -> 59
                47 -> 161
                48 -> 24
                49 -> 89
                50 -> 195
                51 -> 22
                52 -> 119
                53 -> 41
                54 -> 187
                55 -> 143
                56 -> 33
                57 -> 239
                58 -> 191
                59 -> 39
                60 -> 237
                61 -> 80
                62 -> 192
                63 -> 71
                64 -> 250
                65 -> 222
                66 -> 10
                67 -> 201
                68 -> 19
                69 -> 138
                70 -> 95
                71 -> 214
                72 -> 94
                73 -> 213
                74 -> 98
                75 -> 76
                76 -> 129
                77 -> 150
                78 -> 43
                79 -> 90
                80 -> 20
                81 -> 209
                82 -> 9
                83 -> 174
                84 -> 136
                85 -> 36
                86 -> 215
                87 -> 26
                88 -> 243
                89 -> 229
                90 -> 14
                91 -> 123
                92 -> 28
                93 -> 180
                94 -> 255
                95 -> 227
                96 -> 224
                97 -> 1
                98 -> 44
                99 -> 124
                100 -> 50
                101 -> 116
                102 -> 206
                103 -> 233
                104 -> 173
                105 -> 179
                106 -> 160
                107 -> 172
                108 -> 91
                109 -> 223
                110 -> 169
                111 -> 196
                112 -> 219
                113 -> 159
                114 -> 84
                115 -> 77
                116 -> 246
                117 -> 122
                118 -> 230
                119 -> 130
                120 -> 6
                121 -> 251
                122 -> 137
                123 -> 15
                124 -> 207
                125 -> 238
                126 -> 93
                127 -> 104
                128 -> 63
                129 -> 132
                130 -> 197
                131 -> 17
                132 -> 166
                133 -> 105
                134 -> 149
                135 -> 42
                136 -> 113
                137 -> 96
                138 -> 101
                139 -> 86
                140 -> 157
                141 -> 97
                142 -> 236
                143 -> 188
                144 -> 45
                145 -> 198
                146 -> 244
                147 -> 140
                148 -> 211
                149 -> 231
                150 -> 56
                151 -> 35
                152 -> 151
                153 -> 21
                154 -> 226
                155 -> 82
                156 -> 72
                157 -> 152
                158 -> 58
                159 -> 66
                160 -> 212
                161 -> 216
                162 -> 121
                163 -> 225
                164 -> 40
                165 -> 154
                166 -> 148
                167 -> 25
                168 -> 18
                169 -> 171
                170 -> 70
                171 -> 254
                172 -> 204
                173 -> 202
                174 -> 221
                175 -> 240
                176 -> 247
                177 -> 0
                178 -> 218
                179 -> 252
                180 -> 128
                181 -> 102
                182 -> 81
                183 -> 234
                184 -> 114
                185 -> 106
                186 -> 120
                187 -> 85
                188 -> 186
                189 -> 8
                190 -> 74
                191 -> 220
                192 -> 60
                193 -> 65
                194 -> 12
                195 -> 170
                196 -> 51
                197 -> 3
                198 -> 16
                199 -> 73
                200 -> 107
                201 -> 242
                202 -> 29
                203 -> 46
                204 -> 162
                205 -> 108
                206 -> 217
                207 -> 38
                208 -> 176
                209 -> 32
                210 -> 68
                211 -> 163
                212 -> 4
                213 -> 182
                214 -> 232
                215 -> 115
                216 -> 205
                217 -> 189
                218 -> 135
                219 -> 131
                220 -> 62
                221 -> 126
                222 -> 2
                223 -> 48
                224 -> 228
                225 -> 181
                226 -> 64
                227 -> 177
                228 -> 117
                229 -> 11
                230 -> 253
                231 -> 112
                232 -> 146
                233 -> 167
                234 -> 55
                235 -> 147
                236 -> 23
                237 -> 54
                238 -> 83
                239 -> 7
                240 -> 27
                241 -> 78
                242 -> 178
                243 -> 67
                244 -> 200
                245 -> 52
                246 -> 248
                247 -> 203
                248 -> 99
                249 -> 31
                250 -> 165
                251 -> 241
                252 -> 249
                253 -> 75
                254 -> 47
                else -> 100
            }
            val mixed = seed xor salt
            // Both keys subtract the same shift and wrap into 0..255: a low byte of 10 with shift
            // 79 gives -69, which becomes 187.
            var evenKey = (mixed and 0xff) - shift
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            // Even and odd positions use separate keys, and each key then evolves from the
            // character just decoded, so every output depends on all earlier ones at the same
            // parity.
            for (j in chars.indices) {
                if (j % 2 == 0) {
                    chars[j] = (chars[j].code xor evenKey).toChar()
                    // Rotates the 8-bit key right by three bits, then mixes in the decoded
                    // character; for key 1 the rotation gives 32 before the XOR.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                } else {
                    chars[j] = (chars[j].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                }
            }
            val decoded = String(chars).intern()
            decodedStrings[index] = decoded
            return decoded
        }
    }

    /**
     * Starts at construction time, so the first inspection measures staleness from when the alarm
     * was built until notifyFlush() is called.
     */
    private var lastFlushTime = Instant.now()

    /**
     * Polling starts only when guardToken() returns non-null and the enabled setting is on, after
     * the first-flush delay (2000 ms by default).
     */
    init {
        if (guardToken() != null && flushAwareEnabled) {
            schedule(flushAwareFirstFlushDelayMs)
        }
    }

    /**
     * Callers invoke this after each completed flush; inspect() treats an older timestamp as a
     * stalled pipeline.
     */
    fun notifyFlush() {
        lastFlushTime = Instant.now()
    }

    @Suppress("UNCHECKED_CAST")
    private fun inspect() {
        val key = INSPECT_SALT.toInt()
        val now = Instant.now()
        val token = guardToken()
        // Millisecond gap between this check and the last recorded flush.
        val timeSinceLastFlush = now.toEpochMilli() - lastFlushTime.toEpochMilli()
        val drawCalls = adapter.drawOperationsCollected()

        // Without a token, an unbound adapter is checked again after one interval, while a bound
        // adapter ends the loop here, before the disposal check at the end.
        if (token == null) {
            // without a token only an unbound adapter is polled again
            if (!adapter.isBound) {
                schedule(flushAwareIntervalMs)
            }
            return
        }

        // With the default 100 ms interval, 3 collected draw operations and a last flush 250 ms
        // ago, every condition holds and recovery runs; with no draw operations nothing is done.
        if (adapter.isBound && drawCalls > 0 && timeSinceLastFlush > flushAwareIntervalMs) {
            val window = adapter.window
            // The window must implement RootPaneContainer or this cast throws; rootPane may still
            // be null and is checked below.
            val rootPane = (window as RootPaneContainer).rootPane
            val currentManager = RepaintManager.currentManager(window)!!
            val managerFieldName = decode(-1679761799, 1679756746, key)
            // Looks up a property with the decoded name on the manager's runtime class, makes it
            // accessible and reads it; if none is found the value is null and the next line
            // throws.
            val managerValue = (currentManager::class.memberProperties.find { it.name == managerFieldName } as? KProperty1<Any, *>)?.also {
                it.isAccessible = true
            }?.get(currentManager)
            // Keeps only the simple class name, the text after the last dot, for logging and for
            // the comparison below.
            val managerValueClass = managerValue!!.javaClass.name.split(".").last()
            val bufferStrategyDirect = window.bufferStrategy
            val vsyncRequested = SwingUtilities3.isVsyncRequested(window)
            var rootPaneFlag: Boolean? = null
            if (rootPane != null) {
                val rootPaneFieldName = decode(-1679761793, -1679772774, key)
                rootPaneFlag = (rootPane::class.memberProperties.find { it.name == rootPaneFieldName } as? KProperty1<Any, *>)?.also {
                    it.isAccessible = true
                }?.get(rootPane) as? Boolean
            }

            if (flushAwareInformEnabled) {
                val forceFlushMessage = if (flushAwareForceFlush) decode(-1679761794, 1679763557, key) else ""
                // All collected values are joined into one warning and passed through trimIndent()
                // before logging.
                logger.warn(
                    (decode(-1679761795, -1679772636, key) + timeSinceLastFlush
                            + decode(-1679761796, -1679777094, key) + drawCalls
                            + decode(-1679761805, -1679781197, key) + forceFlushMessage
                            + decode(-1679761806, 1679767018, key) + managerValueClass
                            + decode(-1679761807, -1679785315, key) + bufferStrategyDirect
                            + decode(-1679761808, 1679763919, key) + vsyncRequested
                            + decode(-1679761801, 1679785534, key) + rootPaneFlag
                            + decode(-1679761802, -1679783125, key)).trimIndent()
                )
            }

            // Each repair step is logged first and applied only when its probe shows the state
            // differs from the expected one.
            if (flushAwareAutoRecovery) {
                logger.info(decode(-1679761803, 1679763895, key))
                logger.info(decode(-1679761804, -1679762951, key))
                if (managerValueClass != decode(-1679761813, 1679767839, key)) {
                    logger.info(decode(-1679761814, -1679781596, key))
                    // The replacement type is loaded by name and built through its declared
                    // no-argument constructor, using two reflectively resolved calls on that
                    // constructor; any failure propagates out of inspect().
                    val replacementCtor = Class.forName(decode(-1679761815, 1679772529, key)).getDeclaredConstructor()
                    invokeResolved(303470726305085717L, INSPECT_SALT, replacementCtor, ReflectiveCalls.invocationArguments(true))
                    val replacement = invokeResolved(
                        399418386232226253L, INSPECT_SALT, replacementCtor, ReflectiveCalls.invocationArguments(arrayOfNulls<Any>(0))
                    )
                    // Stores the new instance into a named field of the current RepaintManager.
                    setField(currentManager, decode(-1679761816, 1679754306, key), replacement)
                }
                logger.info(decode(-1679761809, -1679761464, key))
                if (bufferStrategyDirect == null) {
                    logger.info(decode(-1679761810, 1679765791, key))
                    // Creates a two-buffer strategy for the window when it has none.
                    window.createBufferStrategy(2)
                }
                logger.info(decode(-1679761811, 1679783741, key))
                if (!vsyncRequested) {
                    logger.info(decode(-1679761812, -1679775965, key))
                    // Requests vsync for the window when it was not requested.
                    SwingUtilities3.setVsyncRequested(window, true)
                }
                logger.info(decode(-1679761821, -1679770784, key))
                // A null flag (no root pane, property missing or not a Boolean) skips this step;
                // only an explicit false is overwritten with true.
                if (rootPaneFlag == false) {
                    logger.info(decode(-1679761822, 1679763995, key))
                    setField(rootPane, decode(-1679761823, -1679785378, key), true)
                }
            }

            if (flushAwareForceFlush) {
                // Forces a flush even after recovery, so pending draw operations are sent without
                // waiting.
                adapter.flush()
            }
        }

        // Reached whether or not a problem was found, so a bound adapter with a token is polled
        // every interval until disposal.
        if (!isDisposed) {
            schedule(flushAwareIntervalMs)
        }
    }

    private fun schedule(delay: Int) {
        // ModalityState.any() lets the check run even while a modal dialog is open.
        addRequest({ inspect() }, delay, ModalityState.any())
    }
}
