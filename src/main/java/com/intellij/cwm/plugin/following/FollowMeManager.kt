/*
 * Tracks the users in a shared session and who follows whom, and exposes this as reactive maps
 * that other code can observe. registerUser adds a user model, its properties and a color bucket,
 * and wires the user's connected flag into those properties. When the given lifetime ends, it
 * removes all of these again, together with any follow links from or to that user.
 * registerFollower records follow links and, when the target already follows someone, redirects
 * the new follower one level and tells the subclass through onFollowingRetargeted. Log and
 * assertion texts are kept in an encoded table and decoded lazily by index, with each result
 * cached.
 */
package com.intellij.cwm.plugin.following

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.control.CodeWithMeColors
import com.intellij.cwm.plugin.common.users.ConnectableUser
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rdserver.BackendUserSettings

/**
 * The constructor lifetime bounds the mirroring of users into connectable users set up in init.
 * Subclasses supply the thread check that registration, follower changes and user lookups call
 * first.
 */
abstract class FollowMeManager(private val lifetime: Lifetime) {
    private var nextId = 0
    private val myUsers = ViewableMap<ClientId, RdUserModel>()
    private val myUserProperties = ViewableMap<RdUserId, RdUserProperties>()
    /**
     * Keyed by the follower and holding the user it follows, so each follower has at most one
     * target and setting a new one replaces the old.
     */
    private val myFollowers = ViewableMap<ClientId, ClientId>()
    private val myConnectableUsers = ViewableMap<ClientId, ConnectableUser>()
    val telephonyUsersCounter = OptProperty(0)

    init {
        // Every registered user gets a connectable counterpart, initially connected
        myUsers.flowInto(lifetime, myConnectableUsers) { user -> ConnectableUser(user, Property(true)) }
    }

    // Color buckets currently taken by registered users;
    // a bucket is released when the user's lifetime terminates.
    private val occupiedColorBuckets = mutableListOf<Int>()

    /**
     * Read-only views of the internal maps; only this class mutates them.
     */
    val users: IViewableMap<ClientId, RdUserModel>
        get() = myUsers

    val connectableUsers: IViewableMap<ClientId, ConnectableUser>
        get() = myConnectableUsers

    /**
     * Builds a new snapshot on every access, keeping only entries whose connected flag is
     * currently true; later flag changes do not update a snapshot already taken.
     */
    val connectedUsers: Map<ClientId, ConnectableUser>
        get() = myConnectableUsers.toMap().filter { it.value.connected.value }

    val userProperties: IViewableMap<RdUserId, RdUserProperties>
        get() = myUserProperties

    val followers: IViewableMap<ClientId, ClientId>
        get() = myFollowers

    protected abstract fun assertIsDispatchThread()

    protected abstract fun onFollowingRetargeted(transitiveFollowId: ClientId, who: ClientId, whomUser: RdUserModel)

    /**
     * The host is registered under the local client id, which the host-specific queries below
     * compare against.
     */
    protected fun initializeHostUser(lifetime: Lifetime) {
        registerUser(lifetime, ClientId.localId, BackendUserSettings.hostUserName)
    }

    /**
     * Precondition: clientId is not registered yet, checked only when assertions are enabled. The
     * caller's lifetime owns the registration, and ending it undoes everything added here.
     */
    fun registerUser(lifetime: Lifetime, clientId: ClientId, userName: String) {
        // Converting the Long to Int keeps its low 32 bits; the result only serves as a key for
        // decodeString in this method.
        val seed = 51235287230213L.toInt()
        assertIsDispatchThread()
        assert(!users.containsKey(clientId)) { decodeString(622320360 + 13528, 622320360 + 13946, seed) + clientId }
        // Passing the occupied buckets lets the bucket choice take users already present into
        // account; the chosen bucket is recorded so that later registrations see it too.
        val colorBucket = CodeWithMeColors.calculateColorBucketForUser(userName, occupiedColorBuckets)
        occupiedColorBuckets += colorBucket

        val rdUserId = RdUserId(clientId.value)
        val rdProperties = RdUserProperties()
        // The handler runs for every connectable user entry, but only the entry with this user's
        // id value feeds its connected flag into rdProperties. The view is bound to the
        // registration lifetime, so it stops when the user is unregistered.
        connectableUsers.view(lifetime) { connectableUserLifetime, event ->
            if (event.key.value == rdUserId.clientIdValue) {
                // connectableUserLifetime ends when that entry is removed from the map, which also
                // stops this flow.
                event.value.connected.flowInto(connectableUserLifetime, rdProperties.connected)
            }
        }
        // Properties are stored before the user model, so code that reacts to the new entry in
        // users can already look up its properties.
        myUserProperties[rdUserId] = rdProperties
        myUsers[clientId] = RdUserModel(rdUserId, userName, colorBucket)
        LOG.debug {
            decodeString(622320360 + 13529, -622320360 - 20233, seed) + userName +
                decodeString(622320360 + 13530, 622320360 + 27129, seed) + clientId.value
        }

        // Runs the cleanup in reverse: it releases the color bucket, removes the user and its
        // properties, then drops follow links.
        lifetime.onTermination {
            val terminationSeed = 132587163670546L.toInt()
            assertIsDispatchThread()
            assert(users.containsKey(clientId)) {
                decodeString(1523232974, 1523230702, terminationSeed) + clientId.value
            }

            LOG.debug {
                decodeString(1523232973, 1523247680, terminationSeed) + userName +
                    decodeString(1523232972, 1523230646, terminationSeed) + clientId.value
            }

            // For a MutableList, -= removes only the first equal element, so two users sharing a
            // bucket value release one occurrence each.
            occupiedColorBuckets -= colorBucket
            myUsers.remove(clientId)
            myUserProperties.remove(rdUserId)

            // Cleanup from myFollowers
            myFollowers.remove(clientId)
            // Iterates over a copy because entries are removed during the loop. Example: if A and
            // B both follow C and C leaves, both links go, but a link from C to someone else was
            // already removed above.
            for ((follower, followUser) in followers.toList()) {
                if (followUser == clientId) {
                    myFollowers.remove(follower)
                }
            }
        }
    }

    /**
     * Throws IllegalStateException for an unknown id instead of returning null, unlike the
     * RdUserId lookup below.
     */
    fun getUser(clientId: ClientId): RdUserModel {
        assertIsDispatchThread()
        return users.getOrElse(clientId) {
            error(decodeString(-143259510 - -9657, 143259510 - 7914, 29643721033354L.toInt()) + clientId)
        }
    }

    /**
     * Returns null when no properties are stored for the id.
     */
    fun getUserProperties(rdUserId: RdUserId): RdUserProperties? {
        assertIsDispatchThread()
        return userProperties[rdUserId]
    }

    /**
     * Converts the ClientId through its value, the same way registerUser builds the RdUserId, and
     * throws instead of returning null.
     */
    @Deprecated(message = "Do not use. To be removed after ClientId -> RdUserId")
    fun getUserProperties(clientId: ClientId): RdUserProperties {
        assertIsDispatchThread()
        return userProperties[RdUserId(clientId.value)]
            ?: error(decodeString(-954451740 - -13747, 954451740 - 15, 125025543521884L.toInt()) + clientId)
    }

    /**
     * Both users must be registered, because getUser throws otherwise; following oneself fails
     * only under assertions.
     */
    fun registerFollower(who: ClientId, whom: ClientId) {
        val seed = 127786200783185L.toInt()
        assertIsDispatchThread()
        assert(who != whom) { decodeString(-1961200410 - -15543, -1961200410 - -10989, seed) + who }

        val whoUser = getUser(who)
        val whomUser = getUser(whom)
        LOG.info(
            decodeString(-1961200410 - -15544, -1961200410 - -15647, seed) + whoUser.name +
                decodeString(-1961200410 - -15545, 1961165318, seed) + who +
                decodeString(-1961200410 - -15514, -1961200410 - -30791, seed) + whomUser.name +
                decodeString(-1961200410 - -15515, -1961166092, seed) + whom
        )

        // Reads whom's own target before writing, so the decision below reflects the state before
        // this call.
        val prev = followers[whom]
        myFollowers[who] = whom

        // non-transitive follow
        if (prev == null) {
            // whom follows nobody, so the direct link stands.
            return
        }

        // refollowing on same user
        if (prev == who) {
            // whom already follows who, so the direct link is kept and the two now follow each
            // other, which isFullSyncBetween reports as full sync.
            return
        }

        // transitive follow: redirect who to the user that whom follows
        myFollowers[who] = prev

        // Example: B follows C and A asks to follow B, so prev is C and A is stored as following
        // C. The subclass is told with the final target C, the follower A and the requested user
        // B. Only one level is collapsed, so if C follows D, A still ends up at C.
        onFollowingRetargeted(prev, who, whomUser)
    }

    /**
     * who must be registered, because getUser throws otherwise, even though the call only removes
     * a link.
     */
    fun unregisterFollower(who: ClientId) {
        val seed = 12227098480809L.toInt()
        assertIsDispatchThread()

        val whoUser = getUser(who)
        LOG.info(
            decodeString(-673384325, -673387677, seed) + whoUser.name +
                decodeString(-673384324, 673404873, seed) + who +
                decodeString(-673384323, 673404693, seed)
        )

        // Does nothing if who follows nobody.
        myFollowers.remove(who)
    }

    fun isHostFollowingClient(whom: ClientId): Boolean {
        return isFollowing(ClientId.localId, whom)
    }

    fun isClientFollowingHost(who: ClientId): Boolean {
        return isFollowing(who, ClientId.localId)
    }

    /**
     * Compares only the stored direct target, so after retargeting, A following C is true while A
     * following B is false.
     */
    fun isFollowing(who: ClientId, whom: ClientId): Boolean {
        return followers[who] == whom
    }

    /**
     * True only when each user follows the other directly, the case produced by the re-follow
     * branch in registerFollower.
     */
    fun isFullSyncBetween(user1: ClientId, user2: ClientId): Boolean {
        return isFollowing(user1, user2) && isFollowing(user2, user1)
    }

    fun isFullSyncBetweenHostAndClient(client: ClientId): Boolean {
        return isFollowing(ClientId.localId, client) && isFollowing(client, ClientId.localId)
    }

    /**
     * Scans every follow link and returns the direct followers of whom, in the map's iteration
     * order; the list is empty if nobody follows.
     */
    fun getFollowers(whom: ClientId): List<ClientId> {
        return followers.entries.filter { it.value == whom }.map { it.key }
    }

    fun getFollowersWithoutHost(whom: ClientId): List<ClientId> {
        return getFollowers(whom).filter { it != ClientId.localId }
    }

    companion object {
        // Messages are kept encoded and decoded on first use
        private val ENCODED_STRINGS = decodeTable()
        /**
         * Cache with one slot per table entry, filled by decodeString on first use of each index.
         */
        private val DECODED_STRINGS = arrayOfNulls<String>(33)
        private val LOG = Logger.getInstance(FollowMeManager::class.java)

        /**
         * Resolves the manager as a project-level service.
         */
        fun getInstance(project: Project): FollowMeManager {
            return project.service<FollowMeManager>()
        }

        /**
         * Fills one table from two blocks; the second block starts writing at the index the first
         * one returned, so the two blocks continue the numbering without gaps.
         */
        private fun decodeTable(): Array<String?> {
            val table = arrayOfNulls<String>(33)
            val next = decodeBlock("", 8, 93, table, 0)
            decodeBlock("", 13, 13, table, next)
            return table
        }

        // Splits a block into length-prefixed chunks and stores each unmasked chunk in the table
        private fun decodeBlock(block: String, firstLength: Int, base: Int, table: Array<String?>, start: Int): Int {
            var index = start
            var position = 0
            var length = firstLength
            while (true) {
                val chars = block.substring(position, position + length).toCharArray()
                for (i in chars.indices) {
                    // The mask depends on the position within the chunk, repeating every seven
                    // characters, and is combined with base before the XOR.
                    val mask = when (i % 7) {
                        0 -> 3
                        1 -> 68
                        2 -> 79
                        3 -> 121
                        4 -> 9
                        5 -> 117
                        else -> 31
                    }
                    chars[i] = (chars[i].code xor (base xor mask)).toChar()
                }
                table[index++] = String(chars).intern()
                position += length
                // Stops once the read position reaches the end of the block.
                if (position >= block.length) {
                    return index
                }
                length = block[position].code
                position++
            }
        }

        /**
         * The table index is the low 16 bits of id, seed and a constant combined by XOR, so each
         * call site's pair of numbers selects one entry. After the first decode, later calls
         * return the cached string.
         */
        private fun decodeString(id: Int, mask: Int, seed: Int): String {
            val index = (id xor seed xor 0x68c1) and 0xffff
            DECODED_STRINGS[index]?.let { return it }
            val chars = ENCODED_STRINGS[index]!!.toCharArray()
            // The low byte of the first encoded character selects a shift value from a fixed
            // lookup; any byte not listed maps to the default.
            val shift = when (chars[0].code and 0xff) {
                0 -> 153; 1 -> 7; 2 -> 84; 3 -> 64; 4 -> 243; 5 -> 171; 6 -> 41; 7 -> 122; 8 -> 206; 9 -> 13
                10 -> 190; 11 -> 203; 12 -> 202; 13 -> 97; 14 -> 235; 15 -> 150; 16 -> 34; 17 -> 92; 18 -> 224; 19 -> 67
                20 -> 249; 21 -> 69; 22 -> 223; 23 -> 165; 24 -> 17; 25 -> 151; 26 -> 185; 27 -> 2; 28 -> 218; 29 -> 126
                30 -> 128; 31 -> 143; 32 -> 183; 33 -> 20; 34 -> 110; 35 -> 43; 36 -> 159; 37 -> 241; 38 -> 121; 39 -> 39
                40 -> 79; 41 -> 10; 42 -> 86; 43 -> 12; 44 -> 248; 45 -> 240; 46 -> 22; 47 -> 28; 48 -> 18; 49 -> 192
                50 -> 48; 51 -> 196; 52 -> 228; 53 -> 99; 54 -> 23; 55 -> 212; 56 -> 8; 57 -> 37; 58 -> 109; 59 -> 102
                60 -> 108; 61 -> 230; 62 -> 220; 63 -> 0; 64 -> 81; 65 -> 136; 66 -> 167; 67 -> 54; 68 -> 186; 69 -> 155
                70 -> 221; 71 -> 82; 72 -> 42; 73 -> 137; 74 -> 14; 75 -> 73; 76 -> 78; 77 -> 36; 78 -> 129; 79 -> 101
                80 -> 170; 81 -> 219; 82 -> 178; 83 -> 227; 84 -> 176; 85 -> 162; 86 -> 91; 87 -> 5; 88 -> 15; 89 -> 233
                90 -> 107; 91 -> 154; 92 -> 27; 93 -> 76; 94 -> 21; 95 -> 40; 96 -> 201; 97 -> 26; 98 -> 131; 99 -> 232
                100 -> 70; 101 -> 119; 102 -> 145; 103 -> 198; 104 -> 50; 105 -> 88; 106 -> 77; 107 -> 177; 108 -> 25; 109 -> 57
                110 -> 98; 111 -> 124; 112 -> 195; 113 -> 96; 114 -> 188; 115 -> 103; 116 -> 242; 117 -> 94; 118 -> 9; 119 -> 44
                120 -> 182; 121 -> 208; 122 -> 138; 123 -> 156; 124 -> 191; 125 -> 250; 126 -> 125; 127 -> 236; 128 -> 189; 129 -> 210
                130 -> 68; 131 -> 173; 132 -> 45; 133 -> 247; 134 -> 225; 135 -> 127; 136 -> 231; 137 -> 166; 138 -> 157; 139 -> 200
                140 -> 209; 141 -> 149; 142 -> 158; 143 -> 229; 144 -> 237; 145 -> 239; 146 -> 181; 147 -> 169; 148 -> 251; 149 -> 144
                150 -> 255; 151 -> 254; 152 -> 115; 153 -> 197; 154 -> 244; 155 -> 117; 156 -> 100; 157 -> 133; 158 -> 152; 159 -> 193
                160 -> 111; 161 -> 114; 162 -> 106; 163 -> 95; 164 -> 35; 165 -> 252; 166 -> 132; 167 -> 245; 168 -> 46; 169 -> 222
                170 -> 29; 171 -> 74; 172 -> 24; 173 -> 51; 174 -> 161; 175 -> 238; 176 -> 211; 177 -> 199; 178 -> 168; 179 -> 6
                180 -> 58; 181 -> 47; 182 -> 59; 183 -> 116; 184 -> 175; 185 -> 123; 186 -> 139; 187 -> 120; 188 -> 148; 189 -> 213
                190 -> 11; 191 -> 226; 192 -> 75; 193 -> 141; 194 -> 55; 195 -> 61; 196 -> 216; 197 -> 89; 198 -> 214; 199 -> 87
                200 -> 134; 201 -> 204; 202 -> 4; 203 -> 56; 204 -> 217; 205 -> 71; 206 -> 187; 207 -> 62; 208 -> 3; 209 -> 30
                210 -> 31; 211 -> 163; 212 -> 142; 213 -> 32; 214 -> 52; 215 -> 164; 216 -> 207; 217 -> 160; 218 -> 174; 219 -> 234
                220 -> 65; 221 -> 146; 222 -> 80; 223 -> 85; 224 -> 135; 225 -> 33; 226 -> 205; 227 -> 253; 228 -> 118; 229 -> 72
                230 -> 246; 231 -> 180; 232 -> 53; 233 -> 147; 234 -> 83; 235 -> 38; 236 -> 1; 237 -> 104; 238 -> 140; 239 -> 60
                240 -> 63; 241 -> 184; 242 -> 130; 243 -> 49; 244 -> 194; 245 -> 105; 246 -> 172; 247 -> 113; 248 -> 90; 249 -> 179
                250 -> 19; 251 -> 112; 252 -> 215; 253 -> 66; 254 -> 93
                else -> 16
            }
            // Two starting keys come from the low byte and the second byte of mask xor seed, each
            // reduced by the shift and wrapped into 0 to 255. For example, a byte of 5 with a
            // shift of 10 gives -5, which becomes 251.
            val mixed = mask xor seed
            var evenKey = (mixed and 0xff) - shift
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            // Even and odd positions use separate keys. After each character, its key is rotated
            // right by three bits within a byte and mixed with the character just decoded, so
            // every output depends on the characters before it. For example, rotating 1 gives 32.
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor evenKey).toChar()
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                } else {
                    chars[i] = (chars[i].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                }
            }
            // The decoded text is interned and stored at the same index, so repeated calls at that
            // call site skip decoding.
            val decoded = String(chars).intern()
            DECODED_STRINGS[index] = decoded
            return decoded
        }
    }
}
