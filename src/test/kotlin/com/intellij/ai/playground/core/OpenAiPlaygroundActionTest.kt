/*
 * Checks the action that opens the AI playground in two ways. The first test covers when the
 * action is visible and enabled. The second covers what performing it opens: a read-only file
 * shown in a split editor whose state holds a temperature. Each test works on a project in a
 * temporary directory. Teardown resets the registry flag and disposes the project, so neither
 * leaks into the next test.
 */
package com.intellij.ai.playground.core

import com.intellij.ai.playground.core.editor.AiPlaygroundConfig
import com.intellij.ai.playground.core.editor.AiPlaygroundEditor
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.FileEditorStateLevel
import com.intellij.openapi.project.ProjectImpl
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.JBSplitter
import com.intellij.ui.components.JBLabel
import java.nio.file.Path
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class OpenAiPlaygroundActionTest {
  @TempDir
  lateinit var dir: Path
  private val project by lazy { ProjectImpl(dir) }
  /**
   * The action is looked up by id on every access. The test fails at once if no such action is
   * registered.
   */
  private val action get() = ActionManager.getInstance().getAction("OpenAiPlaygroundAction")!!

  @AfterEach
  fun tearDown() {
    Registry.get("ai.playground.enable").resetToDefault()
    Disposer.dispose(project)
  }

  /**
   * Runs update on the event and returns the presentation that update changed.
   */
  private fun updated(e: AnActionEvent) = e.also { action.update(it) }.presentation

  @Test
  fun `enabled only with a project and the registry flag on`() {
    // With the registry flag at its default, the action is hidden even when a project is present.
    assertFalse(updated(AnActionEvent(project)).isVisible)
    Registry.get("ai.playground.enable").setValue(true)
    // With the flag on, an event without a project still hides the action.
    assertFalse(updated(AnActionEvent(null)).isVisible)
    assertTrue(updated(AnActionEvent(project)).isEnabledAndVisible)
  }

  @Test
  fun `performing opens a new read-only playground in its own editor`() {
    action.actionPerformed(AnActionEvent(project))
    // Performing the action twice leaves two open files, so each call creates a new playground
    // instead of reusing one.
    action.actionPerformed(AnActionEvent(project))
    val manager = FileEditorManager.getInstance(project)
    assertEquals(2, manager.openFiles.size)
    val editor = manager.selectedEditor as AiPlaygroundEditor
    // The newly opened playground is the selected editor.
    assertSame(manager.openFiles.last(), editor.file)
    assertFalse(editor.file.isWritable)
    assertEquals("AI Playground", editor.name)
    val splitter = editor.component as JBSplitter
    assertFalse(splitter.isVertical)
    // The splitter places the two labels side by side, and the first one gets 90% of the space.
    assertEquals(0.9f, splitter.proportion)
    assertTrue(splitter.getFirstComponent() is JBLabel && splitter.getSecondComponent() is JBLabel)

    // A fresh editor reports temperature "1".
    assertEquals(AiPlaygroundConfig("1"), editor.getState(FileEditorStateLevel.FULL))
    editor.setState(AiPlaygroundConfig("0.3"))
    val state = editor.getState(FileEditorStateLevel.FULL)
    assertEquals("0.3", (state as AiPlaygroundConfig).temperature)
    // Another AiPlaygroundConfig can merge at UNDO level even though its temperature differs.
    assertTrue(state.canBeMergedWith(AiPlaygroundConfig("2"), FileEditorStateLevel.UNDO))
    // A state of an unrelated type cannot merge.
    assertFalse(state.canBeMergedWith(object : FileEditorState {}, FileEditorStateLevel.FULL))
  }
}
