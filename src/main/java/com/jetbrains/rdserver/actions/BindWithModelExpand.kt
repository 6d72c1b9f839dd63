package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import kotlinx.coroutines.CoroutineScope

// Coroutine body that answers a group expand request through the host
internal fun bindWithModelExpand(host: BackendAsyncActionHost, request: AsyncActionUpdateRequest):
    suspend CoroutineScope.() -> AsyncActionGroupExpandResponse = { host.expandGroup(request) }
