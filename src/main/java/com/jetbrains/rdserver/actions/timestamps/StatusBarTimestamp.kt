/*
 * Rebuilds a status bar for an action from a model holding an optional file editor id. getData
 * resolves that id through the session's BackendFileEditorHost and wraps the editor in a
 * BackendMockStatusBar for the session's project, leaving the editor out while ProjectTimestamp
 * reports a suppression reason.
 */
package com.jetbrains.rdserver.actions.timestamps

import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.wm.StatusBar
import com.jetbrains.rd.ide.model.RdFileEditorId
import com.jetbrains.rd.ide.model.StatusBarTimestampModel
import com.jetbrains.rdserver.actions.ActionTimestamp
import com.jetbrains.rdserver.actions.ActionTimestampKey
import com.jetbrains.rdserver.fileEditors.BackendFileEditorHost

class StatusBarTimestamp(private val session: ClientProjectSession, fileEditorId: RdFileEditorId?) : ActionTimestamp<StatusBarTimestampModel>(NAME, StatusBarTimestampModel(fileEditorId)) {
  /**
   * Always returns a new mock status bar; its editor is null when suppressed or when no id was
   * recorded.
   */
  override fun getData(): StatusBar? {
    // A non-null reason skips the editor lookup
    val fileEditor = if (ProjectTimestamp.suppressedReason() != null) null else model.fileEditorId?.let { BackendFileEditorHost.getInstance(session).getEditor(it) }
    return BackendMockStatusBar(session.project, fileEditor)
  }

  companion object {
    /**
     * Named after the platform STATUS_BAR data key.
     */
    val NAME: ActionTimestampKey<StatusBarTimestamp, StatusBarTimestampModel> = ActionTimestampKey(PlatformDataKeys.STATUS_BAR.name)
  }
}
