/*
 * Registers a tool window for a non-controller guest session on the backend tool window manager
 * and follows the factory callbacks and the visibility changes. CountingFactory records which
 * client was current in init and manage, and counts content creation. manage is a suspend call
 * that can finish after registerToolWindow returns, so it completes a future that the test waits
 * on. Reading contentManager twice must create content once; show, activate and hide are then
 * checked through isVisible and isActive.
 */
package com.jetbrains.rdserver

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowPosition
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.toolWindow.BackendServerToolWindowManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class BackendToolWindowTest {
  /**
   * Records the current ClientId in init and manage, so the test can check that each callback runs
   * under the guest client.
   */
  private class CountingFactory : ToolWindowFactory {
    val initClients = mutableListOf<ClientId>()
    var contentCreations = 0
    /**
     * Completed from the suspend manage call, which the test cannot await directly.
     */
    val managedFor = CompletableFuture<ClientId>()
    override fun init(toolWindow: ToolWindow) { initClients.add(ClientId.current) }
    override suspend fun manage(toolWindow: ToolWindow, toolWindowManager: ToolWindowManager) { managedFor.complete(ClientId.current) }
    override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) { contentCreations++ }
  }

  @Test
  fun `factory inits once and is managed for the client, content once, show and hide reach the manager`() {
    val project = testProject()
    val session = clientSession(project, "guest", controller = false)
    // The cast fails with ClassCastException unless the project's manager is the backend
    // implementation.
    val manager = ToolWindowManager.getInstance(project) as BackendServerToolWindowManager
    val factory = CountingFactory()
    val model = BeToolWindow(BeToolWindowPosition.Left, canCloseContents = true, sideTool = false, title = BeLabel())

    val toolWindow = manager.registerToolWindow(session, "Files", model, factory, LifetimeDefinition())
    // Blocks until manage has run, up to five seconds, then throws TimeoutException.
    assertEquals(session.clientId, factory.managedFor.get(5, TimeUnit.SECONDS))
    assertEquals(listOf(session.clientId), factory.initClients)

    // Read twice on purpose: the count must still be 1 after the second read.
    toolWindow.contentManager
    toolWindow.contentManager
    assertEquals(1, factory.contentCreations)

    assertFalse(toolWindow.isVisible)
    toolWindow.show(null)
    assertTrue(toolWindow.isVisible)
    toolWindow.activate(null, true, true)
    assertTrue(toolWindow.isActive)
    // Hiding clears the active state as well as visibility.
    toolWindow.hide(null)
    assertFalse(toolWindow.isVisible)
    assertFalse(toolWindow.isActive)
  }
}
