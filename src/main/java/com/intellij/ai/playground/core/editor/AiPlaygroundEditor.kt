/*
 * Builds the playground's tab UI and stores its state for the platform. The platform saves and
 * restores the tab through getState and setState, which read and replace the single
 * AiPlaygroundConfig held in curState. The editor always reports itself unmodified and valid, and
 * it ignores property listeners.
 */
package com.intellij.ai.playground.core.editor

import com.intellij.ai.playground.core.file.AiPlaygroundVirtualFile
import com.intellij.ai.playground.core.utils.PlaygroundLLMBundle
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.FileEditorStateLevel
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.ui.JBSplitter
import com.intellij.ui.components.JBLabel
import java.beans.PropertyChangeListener
import javax.swing.JComponent

class AiPlaygroundEditor(val project: Project, private val file: AiPlaygroundVirtualFile) : UserDataHolderBase(), FileEditor {

  /**
   * false gives a side-by-side split, and 0.9f gives the first label 90% of the width.
   */
  private val editorComponent = JBSplitter(false, 0.9f).apply {
    setFirstComponent(JBLabel("Text"))
    setSecondComponent(JBLabel("Text2"))
  }
  /**
   * Default state with temperature "1", used until the platform calls setState.
   */
  private var curState = AiPlaygroundConfig("1")

  override fun dispose() {
  }

  override fun getComponent(): JComponent {
    return editorComponent
  }

  override fun getPreferredFocusedComponent(): JComponent? {
    return editorComponent
  }

  override fun getName(): String {
    return PlaygroundLLMBundle.message("editor.title.default")
  }

  override fun setState(state: FileEditorState) {
    // Only AiPlaygroundConfig is accepted; any other state type throws ClassCastException.
    curState = state as AiPlaygroundConfig
  }

  override fun getState(level: FileEditorStateLevel): FileEditorState {
    return curState
  }

  override fun isModified(): Boolean {
    return false
  }

  override fun isValid(): Boolean {
    return true
  }

  override fun addPropertyChangeListener(listener: PropertyChangeListener) {
  }

  override fun removePropertyChangeListener(listener: PropertyChangeListener) {
  }

  override fun getFile(): AiPlaygroundVirtualFile {
    return file
  }
}
