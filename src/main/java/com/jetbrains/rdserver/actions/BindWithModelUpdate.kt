package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rd.ide.model.PresentationModel
import kotlinx.coroutines.CoroutineScope

// Coroutine body that answers an update request through the host
internal fun bindWithModelUpdate(
    host: BackendAsyncActionHost,
    request: AsyncActionUpdateRequest
): suspend CoroutineScope.() -> PresentationModel = { host.updateAction(request) }
