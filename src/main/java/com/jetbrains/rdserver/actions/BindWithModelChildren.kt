package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import kotlinx.coroutines.CoroutineScope

// Coroutine body that answers a children request through the host
internal fun bindWithModelChildren(host: BackendAsyncActionHost, request: AsyncActionUpdateRequest):
    suspend CoroutineScope.() -> List<ActionRegistrationModel> = { host.getChildren(request) }
