package com.jetbrains.rdserver.unattendedHost.customization.splitMode

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import java.util.concurrent.CopyOnWriteArrayList

/** Leaves split mode for the monolith IDE; it keeps the times it was performed. */
class EnterMonolithModeAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    timestamps.add(System.currentTimeMillis())
  }

  companion object {
    private val timestamps = CopyOnWriteArrayList<Long>()

    /** When the action was performed, or null if it never was. */
    fun actionTimestamps(): List<Long>? = timestamps.toList().ifEmpty { null }
  }
}
