/*
 * Converts IDE build events into the protocol models that carry them to a client, with one model
 * class per event kind. Each id object (the build id, the event's own id, its parent id and the
 * descriptor id) is replaced by the number the project's ThreadSafeIdHolder service gives for it.
 * toProtocolModel dispatches on the event type and calls the private converters for descriptors,
 * results, message kinds and navigatables. A table of packed strings supplies the text logged when
 * a message event has no parent id. The table is unpacked once at load into encodedStrings and
 * unmasked on demand into decodedStrings.
 */
package com.jetbrains.rdserver.build

import com.intellij.build.BuildDescriptor
import com.intellij.build.DefaultBuildDescriptor
import com.intellij.build.FileNavigatable
import com.intellij.build.events.BuildEvent
import com.intellij.build.events.EventResult
import com.intellij.build.events.FailureResult
import com.intellij.build.events.FinishBuildEvent
import com.intellij.build.events.FinishEvent
import com.intellij.build.events.MessageEvent
import com.intellij.build.events.OutputBuildEvent
import com.intellij.build.events.ProgressBuildEvent
import com.intellij.build.events.SkippedResult
import com.intellij.build.events.StartBuildEvent
import com.intellij.build.events.StartEvent
import com.intellij.build.events.SuccessResult
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.jetbrains.rd.ide.model.BuildDescriptorModel
import com.jetbrains.rd.ide.model.BuildEventModel
import com.jetbrains.rd.ide.model.BuildResultKindModel
import com.jetbrains.rd.ide.model.FilePositionModel
import com.jetbrains.rd.ide.model.FinishBuildEventModel
import com.jetbrains.rd.ide.model.FinishEventModel
import com.jetbrains.rd.ide.model.MessageEventKind
import com.jetbrains.rd.ide.model.MessageEventModel
import com.jetbrains.rd.ide.model.OutputBuildEventModel
import com.jetbrains.rd.ide.model.PlainBuildEventModel
import com.jetbrains.rd.ide.model.ProgressBuildEventModel
import com.jetbrains.rd.ide.model.StartBuildEventModel
import com.jetbrains.rd.ide.model.StartEventModel
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.platform.codeWithMe.ThreadSafeIdHolder

/**
 * Built once, when this file's top-level class is initialised, by unpackStrings; decodeString
 * reads raw entries from it by slot.
 */
private val encodedStrings: Array<String?> = unpackStrings()
/**
 * Cache of unmasked strings with the same 18 slots as encodedStrings; a null slot means that entry
 * has not been decoded yet.
 */
private val decodedStrings: Array<String?> = arrayOfNulls(18)

/**
 * Branch order matters: StartBuildEvent is also a StartEvent and FinishBuildEvent is also a
 * FinishEvent, so the build-level branches come first to keep the descriptor or result model; any
 * unlisted event type becomes PlainBuildEventModel. Every branch maps the build id, the event id
 * and the parent id through the same getIdFrom. The parent id is optional and stays null when
 * absent, except in the MessageEvent branch.
 */
public fun BuildEvent.toProtocolModel(project: Project, buildId: Any, consoleTextControlId: TextControlId? = null): BuildEventModel {
    return when (val buildEvent = this) {
        is StartBuildEvent -> StartBuildEventModel(
            buildEvent.buildDescriptor.toProtocolModel(project),
            consoleTextControlId,
            project.getIdFrom(buildId),
            project.getIdFrom(buildEvent.id),
            buildEvent.parentId?.let { project.getIdFrom(it) },
            buildEvent.eventTime,
            buildEvent.message
        )
        is StartEvent -> StartEventModel(
            project.getIdFrom(buildId),
            project.getIdFrom(buildEvent.id),
            buildEvent.parentId?.let { project.getIdFrom(it) },
            buildEvent.eventTime,
            buildEvent.message
        )
        is FinishBuildEvent -> FinishBuildEventModel(
            buildEvent.result.toProtocolModel(),
            project.getIdFrom(buildId),
            project.getIdFrom(buildEvent.id),
            buildEvent.parentId?.let { project.getIdFrom(it) },
            buildEvent.eventTime,
            buildEvent.message
        )
        is FinishEvent -> FinishEventModel(
            buildEvent.result.toProtocolModel(),
            project.getIdFrom(buildId),
            project.getIdFrom(buildEvent.id),
            buildEvent.parentId?.let { project.getIdFrom(it) },
            buildEvent.eventTime,
            buildEvent.message
        )
        is MessageEvent -> MessageEventModel(
            buildEvent.kind.toProtocolModel(),
            buildEvent.group,
            buildEvent.getNavigatable(project)?.toProtocolModel(),
            buildEvent.result.details,
            project.getIdFrom(buildId),
            project.getIdFrom(buildEvent.id),
            project.getIdFrom(buildEvent.parentId.logIfNull(0)),
            buildEvent.eventTime,
            buildEvent.message
        )
        is OutputBuildEvent -> OutputBuildEventModel(
            buildEvent.isStdOut,
            project.getIdFrom(buildId),
            project.getIdFrom(buildEvent.id),
            buildEvent.parentId?.let { project.getIdFrom(it) },
            buildEvent.eventTime,
            buildEvent.message
        )
        is ProgressBuildEvent -> ProgressBuildEventModel(
            buildEvent.total,
            buildEvent.progress,
            buildEvent.unit,
            project.getIdFrom(buildId),
            project.getIdFrom(buildEvent.id),
            buildEvent.parentId?.let { project.getIdFrom(it) },
            buildEvent.eventTime,
            buildEvent.message
        )
        else -> PlainBuildEventModel(
            project.getIdFrom(buildId),
            project.getIdFrom(buildEvent.id),
            buildEvent.parentId?.let { project.getIdFrom(it) },
            buildEvent.eventTime,
            buildEvent.message
        )
    }
}

/**
 * Looks up the project-level ThreadSafeIdHolder service on each call and returns its id for value,
 * so all ids in one model come from that one holder.
 */
private fun Project.getIdFrom(value: Any) = service<ThreadSafeIdHolder>().getId(value)

private fun Navigatable.toProtocolModel(): FilePositionModel? {
    // Only a FileNavigatable with a non-null fileDescriptor yields a position: the file path plus
    // line and column as the descriptor holds them. Any other navigatable, or a missing
    // descriptor, gives null, and the message model is sent without a position.
    return if (this is FileNavigatable) fileDescriptor?.run { FilePositionModel(file.path, line, column) } else null
}

/**
 * Maps each of the five MessageEvent kinds to the protocol kind of the same name.
 */
private fun MessageEvent.Kind.toProtocolModel(): MessageEventKind = when (this) {
    MessageEvent.Kind.ERROR -> MessageEventKind.Error
    MessageEvent.Kind.WARNING -> MessageEventKind.Warning
    MessageEvent.Kind.INFO -> MessageEventKind.Info
    MessageEvent.Kind.STATISTICS -> MessageEventKind.Statistics
    MessageEvent.Kind.SIMPLE -> MessageEventKind.Simple
}

/**
 * Results outside the three known kinds, such as another EventResult implementation, become Other
 * rather than failing.
 */
private fun EventResult.toProtocolModel(): BuildResultKindModel = when (this) {
    is SuccessResult -> BuildResultKindModel.Success
    is FailureResult -> BuildResultKindModel.Failure
    is SkippedResult -> BuildResultKindModel.Skipped

    else -> BuildResultKindModel.Other
}

/**
 * Only a DefaultBuildDescriptor has the tool-window activation and auto-focus flags. For any other
 * descriptor those three fields are sent as null, while id, title, working dir and start time are
 * always filled.
 */
private fun BuildDescriptor.toProtocolModel(project: Project): BuildDescriptorModel {
    val descriptor = this as? DefaultBuildDescriptor
    return BuildDescriptorModel(
        project.getIdFrom(id),
        title,
        workingDir,
        startTime,
        descriptor?.isActivateToolWindowWhenAdded,
        descriptor?.isActivateToolWindowWhenFailed,
        descriptor?.isAutoFocusContent
    )
}

// Logs an error and falls back to the given value when the receiver is null
private fun <T> T?.logIfNull(defaultValue: T): T {
    // Used only for a MessageEvent's parentId: a missing parent is logged as an error under the
    // BuildHost logger and replaced by 0. The event then gets the id that getIdFrom assigns to 0
    // instead of null.
    if (this == null) {
        // The message text comes from decodeString, whose three arguments together select and
        // unmask one table entry.
        Logger.getInstance(BuildHost::class.java).error(decodeString(-767939130 - 31721, 767939130 + 43103, 85104009000965L.toInt()))
        return defaultValue
    }
    return this
}

// Splits the packed string segments into chunks and unmasks each chunk
private fun unpackStrings(): Array<String?> {
    // Room for 18 entries, matching decodedStrings; count runs on across both packed segments, so
    // together they must not yield more than 18 chunks.
    val strings = arrayOfNulls<String>(18)
    var count = 0
    // Each triple holds a packed segment, the length of its first chunk, and the key mixed into
    // every mask for that segment.
    for ((packed, firstLength, key) in listOf(Triple("", 6, 9), Triple("", 16, 80))) {
        var index = -1
        var chunkLength = firstLength
        // index is incremented at the start of each pass, so it steps over the length character
        // the previous pass read; on the first pass it moves from -1 to 0.
        do {
            index++
            val chars = packed.substring(index, index + chunkLength).toCharArray()
            for (j in chars.indices) {
                // The mask cycles with period 7 over positions within a chunk and is XORed with
                // the segment key, so positions j and j+7 of a chunk get the same mask.
                val mask = when (j % 7) {
                    0 -> 114
                    1 -> 101
                    2 -> 26
                    3 -> 60
                    4 -> 88
                    5 -> 2
                    else -> 102
                }
                // XOR is its own inverse, so applying the same key and mask twice returns the
                // original character.
                chars[j] = (chars[j].code xor (key xor mask)).toChar()
            }
            // Interning makes equal chunks share one String instance.
            strings[count++] = String(chars).intern()
            // Moves index onto the length character that follows the chunk; once that lies past
            // the end, the loop stops with the last chunk stored.
            index += chunkLength
            // the length of the next chunk is stored in front of it
            if (index < packed.length) {
                chunkLength = packed[index].code
            }
        } while (index < packed.length)
    }
    return strings
}

// Decodes a packed string lazily and caches the result
private fun decodeString(index: Int, key: Int, seed: Int): String {
    // The slot is index XOR seed XOR a fixed constant, kept to the low 16 bits; the result must
    // fall in 0..17 for both arrays, or the array access throws.
    val slot = (index xor seed xor 0x9c9) and 0xffff
    // A slot is decoded only the first time; later calls return the cached string.
    if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The low byte of the first packed char, passed through substitute, lowers both starting
        // keys; the first char itself is then unmasked like the rest.
        val shift = substitute(chars[0].code and 0xff)
        val mixed = key xor seed
        // evenKey is the low byte of key XOR seed minus shift, wrapped into 0..255; for example, a
        // low byte of 10 with a shift of 30 gives -20, which is corrected to 236.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
            evenKey += 256
        }
        // oddKey is derived the same way from the second byte of key XOR seed.
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
            oddKey += 256
        }
        for (j in chars.indices) {
            // Even and odd positions each keep their own running key.
            if (j % 2 == 0) {
                chars[j] = (chars[j].code xor evenKey).toChar()
                // After each char the key is rotated right by 3 within 8 bits and mixed with the
                // decoded char (a key of 1 rotates to 32). Each output therefore depends on all
                // earlier chars of the same parity.
                evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
            } else {
                chars[j] = (chars[j].code xor oddKey).toChar()
                oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
            }
        }
        decodedStrings[slot] = String(chars).intern()
    }
    return decodedStrings[slot]!!
}

/**
 * Pure lookup over 0..255; decodeString passes only a byte masked with 0xff, and any input outside
 * 0..254 takes the else value.
 */
private fun substitute(value: Int): Int = when (value) {
    0 -> 106
    1 -> 254
    2 -> 117
    3 -> 178
    4 -> 26
    5 -> 198
    6 -> 132
    7 -> 211
    8 -> 255
    9 -> 239
    10 -> 50
    11 -> 127
    12 -> 175
    13 -> 191
    14 -> 32
    15 -> 14
    16 -> 149
    17 -> 152
    18 -> 18
    19 -> 57
    20 -> 170
    21 -> 184
    22 -> 124
    23 -> 153
    24 -> 126
    25 -> 105
    26 -> 45
    27 -> 83
    28 -> 107
    29 -> 46
    30 -> 56
    31 -> 182
    32 -> 247
    33 -> 218
    34 -> 51
    35 -> 30
    36 -> 146
    37 -> 44
    38 -> 157
    39 -> 196
    40 -> 1
    41 -> 162
    42 -> 119
    43 -> 220
    44 -> 240
    45 -> 113
    46 -> 73
    47 -> 122
    48 -> 104
    49 -> 23
    50 -> 174
    51 -> 17
    52 -> 172
    53 -> 150
    54 -> 206
    55 -> 252
    56 -> 236
    57 -> 214
    58 -> 227
    59 -> 0
    60 -> 121
    61 -> 136
    62 -> 102
    63 -> 185
    64 -> 55
    65 -> 155
    66 -> 90
    67 -> 216
    68 -> 13
    69 -> 88
    70 -> 29
    71 -> 188
    72 -> 53
    73 -> 35
    74 -> 66
    75 -> 95
    76 -> 190
    77 -> 145
    78 -> 19
    79 -> 40
    80 -> 180
    81 -> 92
    82 -> 33
    83 -> 15
    84 -> 25
    85 -> 142
    86 -> 85
    87 -> 176
    88 -> 4
    89 -> 222
    90 -> 72
    91 -> 96
    92 -> 71
    93 -> 41
    94 -> 63
    95 -> 115
    96 -> 139
    97 -> 34
    98 -> 31
    99 -> 37
    100 -> 215
    101 -> 36
    102 -> 133
    103 -> 235
    104 -> 103
    105 -> 243
    106 -> 200
    107 -> 123
    108 -> 109
    109 -> 67
    110 -> 22
    111 -> 246
    112 -> 237
    113 -> 116
    114 -> 75
    115 -> 203
    116 -> 195
    117 -> 2
    118 -> 5
    119 -> 141
    120 -> 84
    121 -> 147
    122 -> 131
    123 -> 137
    124 -> 8
    125 -> 151
    126 -> 164
    127 -> 48
    128 -> 110
    129 -> 242
    130 -> 69
    131 -> 217
    132 -> 27
    133 -> 201
    134 -> 193
    135 -> 120
    136 -> 233
    137 -> 80
    138 -> 118
    139 -> 228
    140 -> 171
    141 -> 158
    142 -> 11
    143 -> 9
    144 -> 229
    145 -> 70
    146 -> 148
    147 -> 187
    148 -> 209
    149 -> 207
    150 -> 3
    151 -> 76
    152 -> 183
    153 -> 208
    154 -> 99
    155 -> 166
    156 -> 49
    157 -> 219
    158 -> 245
    159 -> 42
    160 -> 179
    161 -> 38
    162 -> 64
    163 -> 7
    164 -> 52
    165 -> 165
    166 -> 186
    167 -> 101
    168 -> 244
    169 -> 87
    170 -> 47
    171 -> 128
    172 -> 202
    173 -> 24
    174 -> 94
    175 -> 159
    176 -> 65
    177 -> 79
    178 -> 68
    179 -> 98
    180 -> 130
    181 -> 77
    182 -> 59
    183 -> 250
    184 -> 181
    185 -> 100
    186 -> 21
    187 -> 212
    188 -> 205
    189 -> 221
    190 -> 91
    191 -> 74
    192 -> 156
    193 -> 251
    194 -> 111
    195 -> 230
    196 -> 10
    197 -> 168
    198 -> 114
    199 -> 140
    200 -> 154
    201 -> 234
    202 -> 173
    203 -> 192
    204 -> 197
    205 -> 231
    206 -> 189
    207 -> 143
    208 -> 160
    209 -> 6
    210 -> 248
    211 -> 144
    212 -> 89
    213 -> 60
    214 -> 28
    215 -> 81
    216 -> 20
    217 -> 112
    218 -> 138
    219 -> 125
    220 -> 61
    221 -> 225
    222 -> 169
    223 -> 82
    224 -> 16
    225 -> 58
    226 -> 78
    227 -> 134
    228 -> 167
    229 -> 161
    230 -> 129
    231 -> 210
    232 -> 97
    233 -> 238
    234 -> 12
    235 -> 223
    236 -> 108
    237 -> 249
    238 -> 54
    239 -> 241
    240 -> 43
    241 -> 213
    242 -> 204
    243 -> 135
    244 -> 232
    245 -> 226
    246 -> 253
    247 -> 177
    248 -> 39
    249 -> 199
    250 -> 86
    251 -> 62
    252 -> 224
    253 -> 194
    254 -> 93
    else -> 163
}
