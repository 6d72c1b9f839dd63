/*
 * Opens a new, empty playground file in the current project's editor area, where
 * AiPlaygroundFileEditorProvider turns it into the playground editor; the action appears only when
 * the registry flag is on and a project is open.
 */
package com.intellij.ai.playground.core.action

import com.intellij.ai.playground.core.file.AiPlaygroundVirtualFile
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.registry.Registry

class OpenAiPlaygroundAction: DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val file = AiPlaygroundVirtualFile()
    // The !! relies on update hiding the action when there is no project; true moves focus to the
    // opened tab.
    FileEditorManager.getInstance(e.project!!).openFile(file, true)
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = Registry.`is`("ai.playground.enable") && e.project != null
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
