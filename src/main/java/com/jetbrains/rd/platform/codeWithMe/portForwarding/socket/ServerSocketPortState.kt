package com.jetbrains.rd.platform.codeWithMe.portForwarding.socket

/** Whether the listening side of a forwarded port got its port. */
sealed class ServerSocketPortState {
  class Assigned(val port: Int) : ServerSocketPortState()
  class FailedToAssign(val reason: String) : ServerSocketPortState()
  object NotAssigned : ServerSocketPortState()
}
