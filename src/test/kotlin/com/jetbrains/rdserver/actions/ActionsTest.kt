/*
 * Drives the async action host of a remote controller session through the bindWithModel functions,
 * each of which returns a function run with the test's coroutine scope. Two actions are registered
 * by id and one is not, along with a group that holds all three and reverses its visible children.
 * The test checks the listed children, single-action updates, expansion and rearrangement; the
 * unregistered "Unnamed" action appears under the id dynamic.1.
 */
package com.jetbrains.rdserver.actions

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.client.ClientAppSessionImpl
import com.intellij.openapi.components.service
import com.jetbrains.rd.ide.model.AsyncActionRearrangeRequest
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ActionsTest {
  /**
   * Visibility is fixed at construction and applied on every update.
   */
  private class TestAction(text: String, private val visible: Boolean) : AnAction(text) {
    override fun actionPerformed(e: AnActionEvent) {}
    override fun update(e: AnActionEvent) { e.presentation.isVisible = visible }
  }

  private class ReversingGroup(actions: List<AnAction>) : DefaultActionGroup(actions) {
    /**
     * Returns the visible children in reverse order.
     */
    override fun postProcessVisibleChildren(e: AnActionEvent, visibleChildren: List<AnAction>) = visibleChildren.reversed()
  }

  @Test
  fun `async requests are answered through the client's action host`() = runBlocking {
    val shown = TestAction("Shown", true)
    val unnamed = TestAction("Unnamed", true)
    val hidden = TestAction("Hidden", false)
    ActionManager.getInstance().registerAction("ActionsTest.Shown", shown)
    ActionManager.getInstance().registerAction("ActionsTest.Hidden", hidden)
    ActionManager.getInstance().registerAction("ActionsTest.Group", ReversingGroup(listOf(shown, unnamed, hidden)))
    val host = ClientAppSessionImpl(ClientId("actions"), isLocal = false, isController = true).service<BackendAsyncActionHost>()
    val group = AsyncActionUpdateRequest("ActionsTest.Group")

    val children = bindWithModelChildren(host, group).invoke(this)
    // All three children are listed, the hidden one included, in the order the group holds them.
    assertEquals(listOf("ActionsTest.Shown", "dynamic.1", "ActionsTest.Hidden"), children.map { it.id })
    assertEquals(listOf("Shown", "Unnamed", "Hidden"), children.map { it.text })

    // The update runs TestAction.update, so the hidden action reports not visible.
    assertEquals(false, bindWithModelUpdate(host, AsyncActionUpdateRequest("ActionsTest.Hidden")).invoke(this).isVisible)
    shown.templatePresentation.isEnabled = false
    // update sets only visibility, so the disabled state comes from the template presentation
    // changed just above.
    assertEquals(false, bindWithModelUpdate(host, AsyncActionUpdateRequest("ActionsTest.Shown")).invoke(this).isEnabled)

    val expanded = bindWithModelExpand(host, group).invoke(this)
    // Expansion drops the hidden action; the presentations and the single child's children both
    // list Shown then dynamic.1.
    assertEquals(listOf("ActionsTest.Shown", "dynamic.1"), expanded.presentations.map { it.id })
    assertEquals(listOf("ActionsTest.Shown", "dynamic.1"), expanded.children.single().children.map { it.id })

    val rearranged = bindWithModelRearrange(host, AsyncActionRearrangeRequest("ActionsTest.Group", listOf("ActionsTest.Shown", "dynamic.1"))).invoke(this)
    // The two visible actions come back reversed, Unnamed before Shown, as the group's
    // post-processing gives.
    assertEquals(listOf("Unnamed", "Shown"), rearranged.presentations.map { it.presentation.text })
  }
}
