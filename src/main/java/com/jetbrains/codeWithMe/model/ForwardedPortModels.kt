package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.RdBindableBase
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal

enum class SocketState { LISTENING }

enum class PortStrategy { ERROR_WHEN_BUSY, REASSIGN_WHEN_BUSY }

data class RdSocketAddress(val host: String, val port: Int)

/** [error] tells why the port could not be listened on. */
data class RdPortState(val socketState: SocketState, val socketAddress: RdSocketAddress?, val error: String?)

class DebugTrafficInfo(val counter: Int, val bytes: ByteArray)

/** One TCP connection tunnelled between the listening side and the destination side of a forwarded port. */
class RdConnection(val connectionId: String, val clientInitiatedPortNumber: Int) : RdBindableBase() {
  val toServerSocket = RdSignal<DebugTrafficInfo>()
  val toDestinationSocket = RdSignal<DebugTrafficInfo>()
  val ready = RdSignal<Unit>()
  val destinationSocketInputShutdown = RdSignal<Unit>()
  val destinationSocketOutputShutdown = RdSignal<Unit>()
  val acceptedConnectionSocketInputShutdown = RdSignal<Unit>()
  val acceptedConnectionSocketOutputShutdown = RdSignal<Unit>()
}

/** A port listened on at one side ([desiredSocketAddress], else [portNumber]) and connected to [portNumber] at the other. */
class RdForwardedPort(
  val portNumber: Int,
  val desiredSocketAddress: RdSocketAddress? = null,
  val portStrategy: PortStrategy = PortStrategy.ERROR_WHEN_BUSY,
) : RdBindableBase() {
  val rdPortState = RdOptionalProperty<RdPortState>()
  val connections = RdList<RdConnection>()
}
