/*
 * Serves a client's asynchronous action requests on the backend. Actions are looked up by id in
 * the session's dynamic id holder, updated on a clone of their template presentation, and turned
 * into protocol models. The converter gives each action its action-manager id or else a dynamic
 * id, so the client can name it in later requests. Expanding or rearranging a group keeps only the
 * children whose updated presentation is visible, and it returns their presentations plus one
 * children list for the group.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.jetbrains.rd.actions.DynamicActionsIdHolder
import com.jetbrains.rd.actions.toModel
import com.jetbrains.rd.ide.model.ActionIdAndPresentationModel
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.AsyncActionRearrangeRequest
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel
import com.jetbrains.rd.ide.model.PresentationModel

/** Answers one client's asynchronous action requests: presentations, children and expanded groups. */
class BackendAsyncActionHost(private val session: ClientAppSession) {
  private val converter = BackendActionConverter(session)
  /**
   * One shared options instance is passed to every model creation.
   */
  private val options = BackendActionConverter.Options()

  /**
   * An id the holder does not know throws, which fails the whole request.
   */
  private fun action(id: String): AnAction =
    session.service<DynamicActionsIdHolder>().findAction(id) ?: throw IllegalArgumentException("Unknown action: $id")

  private fun group(id: String): ActionGroup = action(id) as? ActionGroup ?: throw IllegalArgumentException("Not an action group: $id")

  /**
   * Updating a clone keeps the action's template presentation unchanged; the event is built with
   * no data context.
   */
  private fun update(action: AnAction): Presentation =
    AnActionEvent(null, action.templatePresentation.clone()).also { action.update(it) }.presentation

  suspend fun updateAction(request: AsyncActionUpdateRequest): PresentationModel = action(request.actionId).let { update(it).toModel(it) }

  /**
   * Unlike expandGroup, returns every child the converter models, without updating them or
   * filtering by visibility.
   */
  suspend fun getChildren(request: AsyncActionUpdateRequest): List<ActionRegistrationModel> =
    group(request.actionId).getChildren(null).mapNotNull { converter.createModel(it, options) }

  suspend fun expandGroup(request: AsyncActionUpdateRequest): AsyncActionGroupExpandResponse =
    expand(request.actionId, group(request.actionId).getChildren(null).toList())

  /**
   * The client's visible child ids go through the group's post-processing, and the result is then
   * expanded; any unknown id throws.
   */
  suspend fun rearrangeActions(request: AsyncActionRearrangeRequest): AsyncActionGroupExpandResponse =
    expand(request.groupId, group(request.groupId).postProcessVisibleChildren(AnActionEvent(null), request.visibleChildIds.map(::action)))

  /** The visible ones of [children] with their presentations, as the children of [groupId]. */
  private fun expand(groupId: String, children: List<AnAction>): AsyncActionGroupExpandResponse {
    // Each child is updated once; e.g. children A and B with only B visible give one presentation
    // and the children list [B].
    val shown = children.map { it to update(it) }.filter { it.second.isVisible }
    val presentations = shown.map { (action, presentation) -> ActionIdAndPresentationModel(converter.id(action), presentation.toModel(action)) }
    // The response holds exactly one children list, the one for groupId.
    return AsyncActionGroupExpandResponse(presentations, listOf(GroupIdAndChildrenModel(groupId, shown.mapNotNull { converter.createModel(it.first, options) })))
  }
}

/** Turns actions into the registration models a client shows. */
class BackendActionConverter(private val session: ClientAppSession) {
  class Options

  /**
   * The action manager's id wins; an unregistered action gets its id from the session's dynamic id
   * holder.
   */
  fun id(action: AnAction): String =
    BackendActionIdProvider.getId(action, session) ?: session.service<DynamicActionsIdHolder>().getOrCreateId(action)

  /**
   * Always builds a model from the id, the template text and whether the action is a group.
   */
  fun createModel(action: AnAction, options: Options): ActionRegistrationModel? =
    ActionRegistrationModel(id(action), action.templatePresentation.text, action is ActionGroup)
}

/** The id an action is registered under, if any. */
object BackendActionIdProvider {
  /**
   * The session is not consulted; the id comes from the action manager alone and is null for an
   * unregistered action.
   */
  fun getId(action: AnAction, session: ClientAppSession): String? = ActionManager.getInstance().getId(action)
}

/** Several actions shown to a client as one group under the composite [id]. */
class CompositeIdWrapperGroup(val id: String, val actions: List<AnAction>) : ActionGroup() {
  /**
   * Children are the wrapped actions as given, whatever the event.
   */
  override fun getChildren(e: AnActionEvent?): Array<AnAction> = actions.toTypedArray()
}

/** The presentation of the group [group] that an update session left without one. */
internal suspend fun updateChild(childrenMap: Map<String, AnAction>, group: GroupIdAndChildrenModel, updateSession: SuspendingUpdateSession): ActionIdAndPresentationModel {
  // getValue throws when the id is missing, so callers may pass only groups recorded in
  // childrenMap.
  val action = childrenMap.getValue(group.id)
  return ActionIdAndPresentationModel(group.id, updateSession.presentation(action).toModel(action))
}
