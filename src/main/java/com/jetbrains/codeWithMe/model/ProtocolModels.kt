package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap
import java.util.Collections
import java.util.WeakHashMap

private val protocolModels: MutableMap<IProtocol, MutableMap<Class<*>, Any>> = Collections.synchronizedMap(WeakHashMap())

/** The model of [T] bound to this protocol, created on first use. */
internal inline fun <reified T : Any> IProtocol.model(crossinline create: () -> T): T = synchronized(protocolModels) {
  protocolModels.getOrPut(this) { HashMap() }.getOrPut(T::class.java) { create() } as T
}

class PortForwardingModel {
  /** Asks the client to open the URL in its browser. */
  val openUrlInBrowser = Signal<String>()

  /** Asks the client whether a port of the client may be forwarded to the host. */
  val askReverseForwardingConfirmation = RdCall<Int, Boolean>()
}

val IProtocol.portForwardingModel: PortForwardingModel get() = model { PortForwardingModel() }

class RemoteSettingsModel {
  val remoteSettingsSessions = ViewableMap<RemoteSettingsSessionKey, RemoteSettingsSession>()
}

val IProtocol.remoteSettingsModel: RemoteSettingsModel get() = model { RemoteSettingsModel() }

/** A provider's serialized data for one file. */
data class VirtualFileExtraDataHolder(val providerId: String, val fileId: RdFileId, val json: String)

class VirtualFilesExtrasModel {
  val sendExtraData = Signal<VirtualFileExtraDataHolder>()
}

fun getVirtualFilesExtrasModel(protocol: IProtocol): VirtualFilesExtrasModel = protocol.model { VirtualFilesExtrasModel() }
