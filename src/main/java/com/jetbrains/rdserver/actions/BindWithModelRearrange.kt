package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.AsyncActionRearrangeRequest
import kotlinx.coroutines.CoroutineScope

// Coroutine body that answers a rearrange request through the host
internal fun bindWithModelRearrange(
    host: BackendAsyncActionHost,
    request: AsyncActionRearrangeRequest
): suspend CoroutineScope.() -> AsyncActionGroupExpandResponse = { host.rearrangeActions(request) }
