/*
 * Answers the backend's SSH agent requests by passing each call straight to the AgentProxy and
 * converting the result into the Code With Me model types. Nothing is cached between calls.
 */
package com.jetbrains.thinclient.sshAgentProxy

import com.jcraft.jsch.agentproxy.AgentProxy
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.SignRequestResult
import com.jetbrains.codeWithMe.model.SshIdentitiesRequest
import com.jetbrains.codeWithMe.model.SshIdentity
import com.jetbrains.codeWithMe.model.SshSignRequest
import com.jetbrains.codeWithMe.model.SuccessSignRequestResult
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection

/** Answers the backend's agent requests with an agent reached through [proxy]. */
internal class SshAgentConnectionOverProxy(private val proxy: AgentProxy) : SshAgentConnection {
  /**
   * The request's content is not read. Each identity the proxy reports becomes one SshIdentity
   * holding its blob and comment, in the proxy's order.
   */
  override fun requestIdentities(request: SshIdentitiesRequest): List<SshIdentity> =
    proxy.identities.map { SshIdentity(it.blob, it.comment) }

  /**
   * A null signature from the proxy becomes a FailureSignRequestResult instead of an exception.
   */
  override fun sign(request: SshSignRequest): SignRequestResult =
    proxy.sign(request.keyBlob, request.data)?.let { SuccessSignRequestResult(it) } ?: FailureSignRequestResult()
}
