package com.jetbrains.rd.ide.model

/** A client's request about the action [actionId] (its presentation, its children or its expanded group). */
data class AsyncActionUpdateRequest(val actionId: String)

/** A client's request to rearrange the visible children [visibleChildIds] of the group [groupId]. */
data class AsyncActionRearrangeRequest(val groupId: String, val visibleChildIds: List<String>)

data class AsyncActionGroupExpandResponse(val presentations: List<ActionIdAndPresentationModel>, val children: List<GroupIdAndChildrenModel>)

data class ActionRegistrationModel(val id: String, val text: String?, val isGroup: Boolean)

data class PresentationModel(val text: String?, val isEnabled: Boolean, val isVisible: Boolean)

data class ActionIdAndPresentationModel(val id: String, val presentation: PresentationModel)

data class GroupIdAndChildrenModel(val id: String, val children: List<ActionRegistrationModel>)

data class RdFileEditorId(val value: Int)

data class StatusBarTimestampModel(val fileEditorId: RdFileEditorId?)
