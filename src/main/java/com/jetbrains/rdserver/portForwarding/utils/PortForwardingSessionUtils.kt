package com.jetbrains.rdserver.portForwarding.utils

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object PortForwardingSessionUtils {
  /** What port-forwarding sessions offered to clients (suggestions and the like), by the id the client names them with. */
  val sessionsMap: MutableMap<UUID, Any> = ConcurrentHashMap()
}
