/*
 * Hands out one documentation target per editor request, along with a chain of lifetimes for them.
 * Each lifetime taken from nextLifetime ends the one before it, and dispose ends them all through
 * the project lifetime.
 */
package com.jetbrains.thinclient.quickDoc

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.SequentialLifetimes

/** Quick documentation of a backend editor: one target per request; a new request ends the previous one's session. */
class ThinClientEditorDocumentationTargetProvider(val project: Project) : Disposable {
  private val projectLifetime = LifetimeDefinition()
  private val lifetimes = SequentialLifetimes(projectLifetime)

  /**
   * A getter with an effect: every read ends the previous lifetime, so read it once per request.
   */
  val nextLifetime: Lifetime get() = lifetimes.next()

  fun documentationTargets(editorId: TextControlId, offset: Int): List<DocumentationTarget> =
    listOf(ThinClientDocumentationTarget(this, editorId, offset))

  override fun dispose() = projectLifetime.terminate()
}
