/*
 * Collects emitSplitIcon through a flow before and after the EnterMonolithMode action runs: first
 * it emits nothing, then it emits the split icon once. Each toList collects the flow again, so
 * emitSplitIcon runs afresh each time.
 */
package com.jetbrains.rdserver

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.rdserver.unattendedHost.customization.splitMode.emitSplitIcon
import javax.swing.Icon
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class EnterSplitModeWidgetIconTest {
  @Test
  fun `split icon is emitted once the monolith action has timestamps`() = runBlocking {
    val icons = flow<Icon?> { emitSplitIcon() }
    assertEquals(emptyList<Icon?>(), icons.toList())
    ActionManager.getInstance().getAction("EnterMonolithMode")!!.actionPerformed(AnActionEvent(null))
    assertEquals(listOf<Icon?>(AllIcons.Modules.Split), icons.toList())
  }
}
