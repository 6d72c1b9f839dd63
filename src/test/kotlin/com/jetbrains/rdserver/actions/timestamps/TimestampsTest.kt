/*
 * Checks what timestamps resolve to. StatusBarTimestamp for a session and editor id yields a mock
 * status bar holding the project and the editor registered under that id in the session's file
 * editor host; with the suppression system property set, or after the editor's lifetime ends, its
 * current editor is null. SuggestionTimestamp returns the suggestion stored under its UUID in the
 * port forwarding sessions map.
 */
package com.jetbrains.rdserver.actions.timestamps

import com.intellij.openapi.fileEditor.FileEditor
import com.jetbrains.rd.ide.model.RdFileEditorId
import com.jetbrains.rd.platform.codeWithMe.portForwarding.Suggestion
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.clientSession
import com.jetbrains.rdserver.fileEditors.BackendFileEditorHost
import com.jetbrains.rdserver.portForwarding.utils.PortForwardingSessionUtils
import com.jetbrains.rdserver.testProject
import java.lang.reflect.Proxy
import java.util.UUID
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class TimestampsTest {
  @Test
  fun `status bar timestamp gives the client's file editor unless the project timestamp is suppressed`() {
    val project = testProject()
    val session = clientSession(project, "timestamps", controller = true)
    // A proxy FileEditor whose handler returns null for every call; it is used only for identity
    // checks.
    val editor = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FileEditor::class.java)) { _, _, _ -> null } as FileEditor
    val lifetime = LifetimeDefinition()
    // Registered for the length of `lifetime`; the last assertion shows that terminating it
    // removes the editor from the host.
    BackendFileEditorHost.getInstance(session).addEditor(lifetime, RdFileEditorId(7), editor)

    val statusBar = StatusBarTimestamp(session, RdFileEditorId(7)).getData() as BackendMockStatusBar
    assertSame(project, statusBar.project)
    assertSame(editor, statusBar.currentEditor)

    // Set inside try and cleared in finally, so the process-wide property cannot leak into later
    // tests.
    System.setProperty("rdserver.projectTimestamp.suppressed", "test")
    try {
      assertNull(StatusBarTimestamp(session, RdFileEditorId(7)).getData()!!.currentEditor)
    }
    finally {
      System.clearProperty("rdserver.projectTimestamp.suppressed")
    }
    lifetime.terminate()
    assertNull(StatusBarTimestamp(session, RdFileEditorId(7)).getData()!!.currentEditor)
  }

  @Test
  fun `suggestion timestamp gives the suggestion stored under its id`() {
    val id = UUID.randomUUID()
    val suggestion = Suggestion(id, 8080)
    // Stored straight into the shared map; a random id that was never stored gives null.
    PortForwardingSessionUtils.sessionsMap[id] = suggestion
    assertSame(suggestion, SuggestionTimestamp(id).getData())
    assertNull(SuggestionTimestamp(UUID.randomUUID()).getData())
  }
}
