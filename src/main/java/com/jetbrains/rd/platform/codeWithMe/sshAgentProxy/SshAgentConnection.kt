/*
 * Declares the agent side of forwarded SSH requests, where each call answers one identities or
 * signing request directly with its result.
 */
package com.jetbrains.rd.platform.codeWithMe.sshAgentProxy

import com.jetbrains.codeWithMe.model.SignRequestResult
import com.jetbrains.codeWithMe.model.SshIdentitiesRequest
import com.jetbrains.codeWithMe.model.SshIdentity
import com.jetbrains.codeWithMe.model.SshSignRequest

/** An SSH agent that answers the backend's forwarded requests. */
interface SshAgentConnection {
  fun requestIdentities(request: SshIdentitiesRequest): List<SshIdentity>
  fun sign(request: SshSignRequest): SignRequestResult
}
