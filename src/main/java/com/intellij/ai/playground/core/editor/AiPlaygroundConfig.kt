/*
 * Holds the playground editor's saved state, a temperature kept as text; any two such states count
 * as mergeable.
 */
package com.intellij.ai.playground.core.editor

import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.FileEditorStateLevel

data class AiPlaygroundConfig(var temperature: String): FileEditorState {
  override fun canBeMergedWith(otherState: FileEditorState, level: FileEditorStateLevel): Boolean {
    return otherState is AiPlaygroundConfig
  }
}
