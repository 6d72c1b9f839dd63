package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.util.Key
import com.jetbrains.rd.framework.IProtocol

private val PROTOCOL_KEY = Key.create<IProtocol>("rdserver.session.protocol")

/** The protocol connecting the host with the session's client; set when the client connects. */
var ClientAppSession.protocol: IProtocol
  get() = getUserData(PROTOCOL_KEY) ?: error("No protocol for client $clientId")
  set(value) = putUserData(PROTOCOL_KEY, value)

fun getProtocolModel(projectSession: ClientProjectSession): IProtocol = projectSession.appSession.protocol
