package com.jetbrains.rd.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation
import com.jetbrains.rd.ide.model.PresentationModel
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** The protocol form of an action's presentation; without own text the action's template text is shown. */
fun Presentation.toModel(action: AnAction): PresentationModel =
  PresentationModel(text ?: action.templatePresentation.text, isEnabled, isVisible)

/** Ids for a client's actions that are registered under none; the client names them back by these ids. */
class DynamicActionsIdHolder {
  private val ids = ConcurrentHashMap<AnAction, String>()
  private val actions = ConcurrentHashMap<String, AnAction>()
  private val counter = AtomicInteger()

  fun getOrCreateId(action: AnAction): String = ids.computeIfAbsent(action) { "dynamic." + counter.incrementAndGet() }.also { actions[it] = action }

  fun findAction(id: String): AnAction? = actions[id] ?: ActionManager.getInstance().getAction(id)
}
