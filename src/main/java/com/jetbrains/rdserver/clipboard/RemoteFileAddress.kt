package com.jetbrains.rdserver.clipboard

import com.jetbrains.rd.ide.model.RdRemoteFileAddress

/** The address of a client file path as the backend names it. */
fun String.toRemoteFileAddress(): RdRemoteFileAddress = RdRemoteFileAddress(replace('\\', '/'))
