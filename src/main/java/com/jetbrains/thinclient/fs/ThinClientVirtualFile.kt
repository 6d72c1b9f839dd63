/*
 * Represents a protocol-backed, read-only file whose name, path, length, writability, validity,
 * file type and content all come from an RdFileProperties snapshot that may arrive after
 * construction. Getters spin-wait up to a timeout for that snapshot. updateProperties swaps it,
 * and when the name or writability changes it fires VFS before/after property events inside a
 * write action on the UI thread. Content is read from the snapshot first, then from a one-shot
 * initial copy, then from the file system's stream. Log and message texts are decoded from a
 * companion table on first use and cached.
 */
package com.jetbrains.thinclient.fs

import com.intellij.ide.actions.SplitAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.impl.EditorHistoryManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileWithAssignedFileType
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.util.application
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.RdFileProperties
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.vfs.IProtocolVirtualFile
import com.jetbrains.rd.lang.fromModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.SpinWait
import java.io.InputStream
import java.time.Duration
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference

internal class ThinClientVirtualFile(
    private val vfs: ThinClientVirtualFileSystem,
    override val fileId: RdFileId,
    @Volatile private var fileProperties: RdFileProperties? = null
) : VirtualFile(), IProtocolVirtualFile, EditorHistoryManager.IncludeInEditorHistoryFile, VirtualFileWithAssignedFileType {

    /**
     * Stays true until the first internalUpdateProperties call, so the file reports valid before
     * any snapshot arrives; after that, validity follows the snapshot.
     */
    @Volatile
    private var initialIsValid = true
    /**
     * Consumed at most once by contentsToByteArray through getAndSet(null), so later calls without
     * a snapshot fall through to the stream.
     */
    private val initialContent = AtomicReference(fileProperties?.content)

    /**
     * Polls with an Eternal lifetime, so only the timeout in milliseconds ends the wait; if no
     * snapshot has arrived by then, it logs an error with the timeout and fileId and returns null.
     */
    private fun tryGetProperties(timeout: Long = TIMEOUT): RdFileProperties? {
        SpinWait.spinUntil(Lifetime.Eternal, Duration.ofMillis(timeout)) { fileProperties != null }
        // Reads the volatile field once so the null check and the returned value refer to the same
        // snapshot.
        val fileProperties = fileProperties
        if (fileProperties == null) {
            val key = 114210627982007L.toInt()
            LOG.error(decryptString(-1142406120 + 61307, -1142406120 + 59718, key) + timeout +
                      decryptString(-1142406120 + 61308, -1142275050 - 57565, key) + fileId)
        }
        return fileProperties
    }

    /**
     * Waits the full 3000 ms and then throws, so getName, getPath, getUrl, getLength and
     * isWritable can block and fail while no snapshot exists.
     */
    private fun getProperties(): RdFileProperties {
        val fileProperties = tryGetProperties(TIMEOUT)
        if (fileProperties == null) {
            val key = 96405573564790L.toInt()
            throw RuntimeException(decryptString(737661960 - 31668, 737661960 - 47986, key) + fileId)
        }
        return fileProperties
    }

    private fun internalUpdateProperties(properties: RdFileProperties?) {
        if (LOG.isTraceEnabled) {
            val key = 73845079412394L.toInt()
            LOG.trace(decryptString(1706662470 + 38213, -1706662470 - 26930, key) + fileId +
                      decryptString(1706662470 + 38212, -1706662470 - 30577, key) + properties +
                      decryptString(1706662470 + 38207, 1706662470 + 45854, key) + fileProperties)
        }

        fileProperties = properties
        // Stores true only when isSplitForbidden is true; false and null both store null.
        putUserData(SplitAction.FORBID_TAB_SPLIT, properties?.isSplitForbidden?.takeIf { it })
        // Runs even when properties is null, so isValid then returns false instead of the initial
        // true.
        initialIsValid = false
    }

    /**
     * Synchronized so that comparing and swapping snapshots cannot interleave between threads.
     * Events are computed against the old snapshot before the swap; if there are none (no old
     * snapshot, a null new one, or no relevant change), the swap happens directly without a write
     * action.
     */
    @Synchronized
    internal fun updateProperties(properties: RdFileProperties?) {
        val key = 4404331006341L.toInt()
        val eventPublisher = application.messageBus.syncPublisher(VirtualFileManager.VFS_CHANGES)
        val propertyChangeEvents = collectPropertyChangeEvents(properties)
        if (propertyChangeEvents.isEmpty()) {
            internalUpdateProperties(properties)
            return
        }
        if (LOG.isTraceEnabled) {
            LOG.trace(decryptString(1989511530 + 24382, 1989511530 + 7906, key) + fileId +
                      decryptString(1989511530 + 24383, -1989511530 - 4239, key) + properties)
        }
        // Blocks the calling thread until the UI thread has run the block; listeners get before()
        // while the old snapshot is still visible and after() once the new one is in place.
        UIUtil.invokeAndWaitIfNeeded(Runnable {
            if (LOG.isTraceEnabled) {
                LOG.trace(decryptString(67369980 + 10653, -67369980 - 20177, 106614040560796L.toInt()) + fileId +
                          decryptString(67369980 + 10652, -67369980 - 11258, 106614040560796L.toInt()) + properties)
            }
            application.runWriteAction {
                eventPublisher.before(propertyChangeEvents)
                internalUpdateProperties(properties)
                eventPublisher.after(propertyChangeEvents)
            }
        })
    }

    /**
     * Compares only name and isWritable. For example, a rename from "a" to "b" with unchanged
     * writability yields one event carrying "a" and "b". Either side being null yields an empty
     * list.
     */
    private fun collectPropertyChangeEvents(properties: RdFileProperties?): List<VFilePropertyChangeEvent> {
        val key = 39246218543117L.toInt()
        val currentProperties = fileProperties
        if (currentProperties == null || properties == null) {
            return emptyList()
        }

        val result = mutableListOf<VFilePropertyChangeEvent>()
        if (currentProperties.name != properties.name) {
            LOG.debug {
                decryptString(-1192605930 + 6672, -1192605930 + 11645, key) + url +
                decryptString(-1192605930 + 6673, -1192605930 + 11602, key) + currentProperties.name +
                decryptString(-1192605930 + 6670, 1192605930 + 3824, key) + properties.name
            }
            // The requestor is null, and the property name is read from the decoded table.
            result += VFilePropertyChangeEvent(null, this, decryptString(-1192605930 + 6671, -1192605930 - 15986, key),
                                               currentProperties.name, properties.name)
        }

        if (currentProperties.isWritable != properties.isWritable) {
            LOG.debug {
                decryptString(-1192605930 + 6692, 1192605930 - 11668, key) + url +
                decryptString(-1192605930 + 6693, -1192605930 - 10387, key) + currentProperties.isWritable +
                decryptString(-1192605930 + 6690, -1192605930 - 2664, key) + properties.isWritable
            }
            result += VFilePropertyChangeEvent(null, this, decryptString(-1192605930 + 6691, -1192605930 - 2891, key),
                                               currentProperties.isWritable, properties.isWritable)
        }
        // Wrapped as unmodifiable because the same list is handed to both before() and after().
        return Collections.unmodifiableList(result)
    }

    override fun getName(): String {
        return getProperties().name
    }

    override fun getFileSystem(): ThinClientVirtualFileSystem {
        return vfs
    }

    override fun getPath(): String {
        return getProperties().path
    }

    override fun getUrl(): String {
        return VirtualFileManager.constructUrl(vfs.protocol, getProperties().path)
    }

    override fun getAssignedFileType(): FileType {
        // Uses the 500 ms wait so file-type lookups stall less, falling back to ThinClientFileType
        // when there is no snapshot or no type.
        val properties = tryGetProperties(FAST_TIMEOUT)
        return properties?.fileType?.fromModel() ?: ThinClientFileType
    }

    override fun contentsToByteArray(): ByteArray {
        // The order is the current snapshot's content, then the constructor's content (once), then
        // the whole input stream.
        return fileProperties?.content ?: initialContent.getAndSet(null) ?: run {
            // Passing a new Throwable records the caller's stack in the warning.
            LOG.warn(decryptString(1128250560 - 32657, 1128250560 - 39174, 64640386014238L.toInt()), Throwable())
            inputStream.readAllBytes()
        }
    }

    override fun getLength(): Long {
        return getProperties().length
    }

    override fun isWritable(): Boolean {
        return getProperties().isWritable
    }

    override fun isDirectory(): Boolean {
        return false
    }

    override fun isValid(): Boolean {
        // Before the first update, initialIsValid alone decides; afterwards a missing snapshot
        // counts as invalid.
        return initialIsValid || fileProperties?.isValid ?: false
    }

    override fun getParent(): Nothing? {
        return null
    }

    override fun getChildren(): Array<VirtualFile?> {
        return arrayOfNulls<VirtualFile>(0)
    }

    override fun getModificationStamp(): Long {
        // Follows the cached document's stamp, so it is 0 whenever no document is loaded for this
        // file.
        return FileDocumentManager.getInstance().getCachedDocument(this)
            ?.modificationStamp
            ?: 0L
    }

    override fun getTimeStamp(): Long {
        return 0
    }

    /**
     * Does nothing, so postRunnable is never run.
     */
    override fun refresh(asynchronous: Boolean, recursive: Boolean, postRunnable: Runnable?) {}

    override fun rename(requestor: Any, newName: String) {
        // Only logs a warning; the name is not changed.
        invalidOperation(decryptString(1021821720 + 43591, 1021821720 + 42786, 114861332253794L.toInt()))
    }

    override fun getInputStream(): InputStream {
        return vfs.getInputStream(fileId)
    }

    override fun getOutputStream(requestor: Any?, newModificationStamp: Long, newTimeStamp: Long): java.io.OutputStream {
        // Unlike rename and setBinaryContent, writing through a stream fails with an exception
        // instead of a warning.
        throw UnsupportedOperationException()
    }

    override fun setBinaryContent(content: ByteArray, newModificationStamp: Long, newTimeStamp: Long) {
        invalidOperation(decryptString(-1454352720 + 64279, 1454352720 - 47287, 16714558435580L.toInt()))
    }

    override fun setBinaryContent(content: ByteArray, newModificationStamp: Long, newTimeStamp: Long, requestor: Any?) {
        invalidOperation(decryptString(260173950 + 29374, 260173950 + 19966, 68114146542085L.toInt()))
    }

    private fun invalidOperation(action: String) {
        // Reads path, which goes through getProperties, so this warning can itself block and throw
        // when no snapshot exists.
        val key = 80006163637052L.toInt()
        LOG.warn(decryptString(-487187190 + 25850, -487187190 + 36152, key) + action +
                 decryptString(-487187190 + 25905, -487187190 + 48566, key) + path)
    }

    override fun toString(): String {
        // Built from presentableUrl, which relies on the URL and therefore on the snapshot being
        // available.
        return decryptString(1319743830 + 50431, -1319743830 - 40812, 6241907267411L.toInt()) + presentableUrl
    }

    companion object {

        // Masks applied to the packed string table, cycling over character positions
        private val CHUNK_MASKS = intArrayOf(13, 80, 63, 98, 63, 114, 33)

        // Substitution table selected by the first character of an encoded string
        private val SHIFT_TABLE = intArrayOf(
            97, 170, 106, 39, 143, 218, 191, 210, 177, 182,
            113, 245, 214, 100, 133, 164, 112, 190, 173, 15,
            18, 43, 88, 254, 250, 168, 51, 252, 24, 84,
            145, 253, 179, 104, 20, 161, 201, 156, 67, 124,
            14, 107, 224, 65, 125, 244, 73, 207, 233, 222,
            30, 116, 57, 187, 46, 83, 70, 212, 64, 3,
            150, 27, 7, 79, 239, 228, 184, 249, 119, 215,
            36, 1, 142, 211, 247, 127, 95, 251, 137, 31,
            4, 101, 183, 147, 234, 90, 146, 35, 48, 56,
            123, 139, 176, 58, 186, 26, 45, 93, 89, 216,
            60, 230, 10, 115, 202, 195, 217, 149, 219, 76,
            62, 197, 81, 163, 226, 28, 85, 237, 25, 200,
            72, 122, 102, 68, 108, 193, 209, 121, 12, 199,
            105, 255, 19, 38, 96, 135, 158, 17, 37, 34,
            109, 159, 204, 42, 185, 198, 78, 52, 47, 192,
            91, 44, 80, 225, 87, 157, 71, 82, 153, 75,
            5, 66, 167, 128, 223, 99, 205, 238, 69, 155,
            117, 23, 241, 111, 232, 221, 240, 154, 141, 41,
            54, 196, 98, 166, 53, 231, 50, 206, 220, 0,
            188, 29, 174, 74, 144, 120, 103, 59, 178, 181,
            92, 131, 236, 165, 11, 49, 32, 130, 175, 16,
            33, 246, 126, 235, 134, 86, 172, 63, 21, 2,
            6, 248, 162, 208, 132, 148, 213, 114, 140, 9,
            138, 169, 171, 152, 242, 61, 40, 227, 118, 194,
            229, 160, 180, 129, 189, 22, 151, 136, 8, 77,
            94, 203, 110, 13, 243, 55
        )

        private val encryptedStrings: Array<String> = unpackStrings()
        /**
         * Holds one cached decoded string per table entry, filled lazily by decryptString.
         */
        private val decryptedStrings = arrayOfNulls<String>(37)

        private val LOG = Logger.getInstance(ThinClientVirtualFile::class.java)
        /**
         * Timeouts are in milliseconds and are passed to Duration.ofMillis in tryGetProperties.
         */
        private const val TIMEOUT = 3_000L
        private const val FAST_TIMEOUT = 500L

        private fun unpackStrings(): Array<String> {
            val strings = ArrayList<String>(37)
            unpack("", 3, 12, strings)
            unpack("", 18, 15, strings)
            return strings.toTypedArray()
        }

        // Each chunk is preceded by a length character, except the first whose length is given
        private fun unpack(packed: String, firstLength: Int, mask: Int, target: MutableList<String>) {
            var length = firstLength
            var offset = 0
            while (true) {
                // Throws if a length runs past the end of packed, so each length must fit the
                // remaining text.
                val chars = packed.substring(offset, offset + length).toCharArray()
                for (i in chars.indices) {
                    // The combined mask uses the position within the chunk modulo 7, so it repeats
                    // every seven characters.
                    chars[i] = (chars[i].code xor (mask xor CHUNK_MASKS[i % 7])).toChar()
                }
                target += String(chars).intern()
                offset += length
                // Stops once the offset reaches the end; otherwise the character at the offset
                // gives the next chunk's length and is skipped.
                if (offset >= packed.length) break
                length = packed[offset].code
                offset++
            }
        }

        // Decodes a table entry on first use and caches the result
        private fun decryptString(index: Int, seed: Int, key: Int): String {
            // Keeps the low 16 bits of index, key and a fixed constant combined by xor; the result
            // must fall below 37, the cache size.
            val slot = (index xor key xor 0x2127) and 0xffff
            // A cached entry is returned without decoding again.
            decryptedStrings[slot]?.let { return it }
            val chars = encryptedStrings[slot].toCharArray()
            // The low byte of the first encoded character picks the shift.
            val shift = SHIFT_TABLE[chars[0].code and 0xff]
            val mixed = seed xor key
            // The even key comes from the low byte of seed xor key, minus the shift and wrapped
            // into 0..255; for example, 10 minus 30 gives -20, which becomes 236.
            var evenKey = (mixed and 0xff) - shift
            if (evenKey < 0) {
                evenKey += 256
            }
            // The odd key is derived the same way from the second byte.
            var oddKey = ((mixed and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor evenKey).toChar()
                    // Rotates the 8-bit key right by 3 and mixes in the decoded character, so each
                    // even-position character depends on the earlier even-position ones.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                }
                else {
                    chars[i] = (chars[i].code xor oddKey).toChar()
                    // The odd positions follow the same chain, using their own key.
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                }
            }
            // Interned and stored so that later calls for the same slot return the same instance.
            val result = String(chars).intern()
            decryptedStrings[slot] = result
            return result
        }

    }

}
