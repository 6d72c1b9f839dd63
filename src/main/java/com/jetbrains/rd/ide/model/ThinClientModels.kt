/*
 * Protocol models for a thin client. The backend serves browser resources: a request carries the
 * URL, method, headers and frame, and a response carries status and headers, with its body pulled
 * through nextDataChunk. Project-view panes hold nodes by id with navigation, open, clipboard and
 * drop signals. Quick documentation starts with a call that returns a session for following links.
 * The pane and quick-doc models are one per protocol.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.codeWithMe.model.model
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

// region cef: browser resources served by the backend
data class RdCefHeader(val name: String, val value: String)

data class RdCefRequest(val url: String, val method: String, val headers: List<RdCefHeader>)

data class RdCefResourceRequest(val request: RdCefRequest, val frame: RdCefFrame?)

/**
 * For a 10-byte body read in chunks of 4, nextDataChunk returns 4, 4, then 2 bytes, and the short
 * chunk ends the body.
 */
class RdCefResponse(
  val status: Int,
  val errorCode: Int,
  val statusText: String,
  val mimeType: String,
  val headers: List<RdCefHeader>,
  val length: Int,
  val redirectUrl: String?,
) {
  /** The next chunk of the body, at most the requested size; a shorter one is the last. */
  val nextDataChunk = RdCall<Int, ByteArray>()
}

class RdCefBrowser(val browserId: Int) {
  val resourceRequest = RdCall<RdCefResourceRequest, RdCefResponse>()
}
// endregion

// region files
data class RdFileType(val name: String, val description: String, val defaultExtension: String, val isBinary: Boolean)

/** A file of the client's file system as the backend addresses it. */
data class RdRemoteFileAddress(val path: String)
// endregion

// region project view
enum class RdDndActionType { Copy, Move }
enum class RdDndOrderType { Before, Inside, After }
enum class RdDndTargetType { Default, NoDrop }

/**
 * Nodes point to their parent by id, the same Int that keys the pane's nodes map. dndTargetType
 * defaults to Default.
 */
data class RdProjectViewNodeDescriptor(
  val id: Int,
  val parentId: Int?,
  val name: String,
  val isLeaf: Boolean,
  val isOpenable: Boolean,
  val fileId: RdFileId?,
  val dndTargetType: RdDndTargetType = RdDndTargetType.Default,
)

enum class RdClipboardActionKind { Copy, Cut, Paste, Delete }

data class RdClipboardAction(val kind: RdClipboardActionKind, val ids: List<Int>)

class ThinClientProjectViewPaneModel(
  val projectId: String,
  val id: String,
  val name: String,
  val weight: Int,
  val icon: IconModel?,
  val popupActionGroup: String,
  val dndEnabled: Boolean,
) {
  val nodes = ViewableMap<Int, RdProjectViewNodeDescriptor>()
  val navigate = Signal<Int>()
  val openInDefaultApp = Signal<Int>()
  val clipboardAction = Signal<RdClipboardAction>()
  /**
   * RdDnd is sealed with two subtypes, so a drop is either nodes moved or copied within the tree,
   * or files from the client.
   */
  val runDndAction = Signal<com.jetbrains.codeWithMe.model.RdDnd>()
}

class ProjectViewPanesModel {
  val panes = ViewableMap<String, ThinClientProjectViewPaneModel>()
}

val IProtocol.projectViewPanesModel: ProjectViewPanesModel get() = model { ProjectViewPanesModel() }
// endregion

// region quick documentation
data class SessionRequest(val editorId: TextControlId, val offset: Int, val explicit: Boolean)

data class QuickDocElementInfo(val descriptionHtml: String?)

/**
 * Starts from initialInfo. Each link string sent through fetchInfoByLink returns another
 * QuickDocElementInfo, whose HTML may be null.
 */
class QuickDocSession(val initialInfo: QuickDocElementInfo) {
  val fetchInfoByLink = RdCall<String, QuickDocElementInfo>()
}

class QuickDocHostModel {
  val startQuickDocSession = RdCall<SessionRequest, QuickDocSession>()
}

val IProtocol.quickDocHostModel: QuickDocHostModel get() = model { QuickDocHostModel() }
// endregion
