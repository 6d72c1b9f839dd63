package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.RdBindableBase
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.AddRemove

data class FileTransmissionRequest(val name: String, val uuid: String)

/** A piece of a file; [eof] ends the transfer, [error] tells why it failed. */
class FileTransmissionChunk(val bytes: ByteArray, val eof: Boolean, val error: String?)

class FileTransmissionSession : RdBindableBase() {
  val chunk = RdSignal<FileTransmissionChunk>()
  val ack = RdSignal<Unit>()
  val ackLength = RdOptionalProperty<Long>()
}

/** File transfers in both directions, one session per request; sessions are bound to the model's protocol. */
class FileTransmissionModel : RdBindableBase() {
  val sessions = RdMap<FileTransmissionRequest, FileTransmissionSession>()
  val experimentalMode = RdOptionalProperty<Boolean>()
  val chunkSizeKB = RdOptionalProperty<Int>()
  val packetSizeKB = RdOptionalProperty<Int>()
  val ackSizeKB = RdOptionalProperty<Int>()
  val fetchFile = RdCall<String, FileTransmissionRequest?>()

  init {
    sessions.adviseAddRemove(Lifetime.Eternal) { kind, _, session -> if (kind == AddRemove.Add) session.protocol = protocol }
  }
}
