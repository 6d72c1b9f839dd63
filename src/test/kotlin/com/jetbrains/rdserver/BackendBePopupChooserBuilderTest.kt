/*
 * Checks that a popup chooser builder for a remote controller session returns itself from chained
 * setters, keeps its filtering namer, auto-select flag and ad text, and that createPopup reaches
 * the backend popup class. The settings field is private, so the test reads it through reflection.
 */
package com.jetbrains.rdserver

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSessionImpl
import com.jetbrains.rdserver.ui.popup.BackendBePopupChooserBuilder
import javax.swing.JList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

/**
 * Used as a prefix of stack-frame class names, so frames from nested classes of the popup match as
 * well.
 */
private const val BACKEND_POPUP = "com.jetbrains.rdserver.ui.popup.BackendBeAbstractPopup"

class BackendBePopupChooserBuilderTest {
  @Test
  fun `builder keeps the settings and its popup is the backend popup`() {
    val session = ClientAppSessionImpl(ClientId("guest"), isLocal = false, isController = true)
    val builder = BackendBePopupChooserBuilder(session, JList(arrayOf("a", "b")))
    assertSame(builder, builder.setTitle("Choose").setResizable(true).setAutoselectOnMouseMove(true))
    builder.setNamerForFiltering { it.uppercase() }
    assertTrue(builder.isAutoselectOnMouseMove())
    // The call uses backticks because fun is a Kotlin keyword; the namer set above maps "a" to
    // "A".
    assertEquals("A", builder.getItemsNamer()!!.`fun`("a"))
    builder.setAdText("Press Enter")
    val settings = BackendBePopupChooserBuilder::class.java.getDeclaredField("settings").apply { isAccessible = true }.get(builder)
    assertEquals("Press Enter", (settings as com.jetbrains.rdserver.ui.popup.settings.BePopupSettings).adText)

    // The backend popup's string table is empty: creating it stops when its class loads.
    val error = assertThrows<LinkageError> { builder.createPopup() }
    // Walks the error and each of its causes, since the popup's frame may sit in a wrapped cause
    // rather than in the top-level error.
    assertTrue(generateSequence<Throwable>(error) { it.cause }.any { e -> e.stackTrace.any { it.className.startsWith(BACKEND_POPUP) } })
  }
}
