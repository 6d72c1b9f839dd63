package com.jetbrains.rd.ide.vfs

import com.jetbrains.rd.ide.model.RdFileId

/** A virtual file known to both sides of the protocol by its id. */
interface IProtocolVirtualFile {
  val fileId: RdFileId
}
