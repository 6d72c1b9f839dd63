package com.jetbrains.thinclient.unattendedHost

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

/** The guest's control channel to an unattended host, present while connected to one. */
@Service
class ThinClientUnattendedHostControlHost {
  val session: IProperty<ControlSession?> = Property(null)

  class ControlSession(val model: ControlModel?)

  class ControlModel(val session: IProperty<HostSession?> = Property(null))

  /** The host session the guest may manage. */
  class HostSession {
    val kickUser = Signal<RdUserId>()
  }

  companion object {
    fun getInstance(): ThinClientUnattendedHostControlHost = service()
  }
}
