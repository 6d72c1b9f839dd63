package com.jetbrains.rd.platform.codeWithMe.portForwarding

import com.intellij.openapi.actionSystem.DataKey
import java.util.UUID

/** A port that a client is offered to forward. */
class Suggestion(val id: UUID, val portNumber: Int)

object PortForwardingDataKeys {
  @JvmField
  val SUGGESTION: DataKey<Suggestion> = DataKey.create("PortForwarding.Suggestion")
}
