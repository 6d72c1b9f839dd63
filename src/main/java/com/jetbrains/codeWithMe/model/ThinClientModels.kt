/*
 * Protocol models for three features: the backend's file table with content fetching, project-view
 * drops, and SSH agent forwarding with identity-list and signing calls. Each IProtocol getter
 * returns one model instance per protocol, created on first access through model.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.RdFileType
import com.jetbrains.rd.ide.model.RdRemoteFileAddress
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableMap

// region backend files
data class RdFileProperties(
  val name: String,
  val path: String,
  val length: Long,
  val isWritable: Boolean,
  val isValid: Boolean,
  val content: ByteArray?,
  val fileType: RdFileType?,
  val isSplitForbidden: Boolean?,
)

class ThinClientVfsModel {
  val files = ViewableMap<RdFileId, RdFileProperties>()
  /**
   * This is a call rather than a signal, so the bytes come back as the reply to the request for
   * that file id.
   */
  val fetchContent = RdCall<RdFileId, ByteArray>()
}

val IProtocol.thinClientVfsModel: ThinClientVfsModel get() = model { ThinClientVfsModel() }
// endregion

// region project view drag and drop
sealed class RdDnd(val targetId: Int, val actionType: RdDndActionType, val orderType: RdDndOrderType)

/**
 * Copies or moves the nodes listed in ids onto node targetId, placed before, inside or after it as
 * orderType says.
 */
class DndItemsInsideSelf(val ids: List<Int>, targetId: Int, actionType: RdDndActionType, orderType: RdDndOrderType) :
  RdDnd(targetId, actionType, orderType)

/**
 * Drops files addressed on the client's file system onto the backend node targetId.
 */
class DndFileFromClientFsToBackend(val files: List<RdRemoteFileAddress>, targetId: Int, actionType: RdDndActionType, orderType: RdDndOrderType) :
  RdDnd(targetId, actionType, orderType)
// endregion

// region ssh agent forwarding
data class SshRequesterProcessInfo(val pid: Int, val executable: String?, val processTree: String?, val fullCommandLine: String)

data class SshIdentitiesRequest(val requesterProcess: SshRequesterProcessInfo)

class SshIdentity(val blob: ByteArray, val comment: ByteArray)

class SshSignRequest(val requesterProcess: SshRequesterProcessInfo, val keyBlob: ByteArray, val data: ByteArray)

/**
 * Sealed, so a signing reply is either a signature or a failure that carries no detail.
 */
sealed class SignRequestResult

class SuccessSignRequestResult(val signature: ByteArray) : SignRequestResult()

class FailureSignRequestResult : SignRequestResult()

class SshAgentProxyModel {
  val requestIdentities = RdCall<SshIdentitiesRequest, List<SshIdentity>>()
  val signRequest = RdCall<SshSignRequest, SignRequestResult>()
  val enabled = Property(false)
}

val IProtocol.sshAgentProxyModel: SshAgentProxyModel get() = model { SshAgentProxyModel() }
// endregion
