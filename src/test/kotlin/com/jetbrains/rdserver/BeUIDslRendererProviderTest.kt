/*
 * Checks that the UI DSL renderer provider service chooses by the current client: under a guest id
 * it returns the backend list row renderer, under the local id a different one. The remote
 * renderer is then asked for the cell of "a", and its JLabel must show "A" from the row builder's
 * uppercase.
 */
package com.jetbrains.rdserver

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.components.service
import com.intellij.ui.dsl.listCellRenderer.UiDslRendererProvider
import com.jetbrains.rdserver.ui.converters.custom.BeUIDslListRowRenderer
import javax.swing.JLabel
import javax.swing.JList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BeUIDslRendererProviderTest {
  @Test
  fun `remote clients get the remote row renderer, the local client the host one`() {
    val provider = service<UiDslRendererProvider>()
    // withClientId sets the current client only for the lambda, so getLcrRenderer sees the guest
    // id.
    val remote = ClientId.withClientId(ClientId("guest")) { provider.getLcrRenderer<String> { text(value.uppercase()) } }
    val local = ClientId.withClientId(ClientId.localId) { provider.getLcrRenderer<String> { text(value) } }

    assertTrue(remote is BeUIDslListRowRenderer<*>)
    assertFalse(local is BeUIDslListRowRenderer<*>)
    val row = remote.getListCellRendererComponent(JList(arrayOf("a")), "a", 0, false, false) as JLabel
    assertEquals("A", row.text)
  }
}
