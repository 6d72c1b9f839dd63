// Stand-in for the host IDE platform: the virtual file systems and their change events.
package com.intellij.openapi.vfs

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.util.messages.Topic

object VirtualFileManager {
  @JvmField val VFS_CHANGES: Topic<BulkFileListener> = Topic.create("VFS changes", BulkFileListener::class.java)

  @JvmStatic fun constructUrl(protocol: String, path: String): String = "$protocol://$path"
}

/** A file whose type is given by the file itself. */
interface VirtualFileWithAssignedFileType {
  fun getAssignedFileType(): FileType?
}
