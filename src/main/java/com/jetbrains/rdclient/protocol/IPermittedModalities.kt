/*
 * Keeps a thread-safe set of modality states under which protocol messages may be pumped. The set
 * starts with the non-modal state and only grows.
 */
package com.jetbrains.rdclient.protocol

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.components.service
import java.util.concurrent.ConcurrentHashMap

/** The modalities under which protocol messages may be pumped to the UI. */
interface IPermittedModalities {
  fun allowPumpProtocolUnderCurrentModality()

  fun isPermitted(modality: ModalityState): Boolean

  companion object {
    fun getInstance(): IPermittedModalities = service()
  }
}

class PermittedModalities : IPermittedModalities {
  private val permitted = ConcurrentHashMap.newKeySet<ModalityState>().apply { add(ModalityState.nonModal()) }

  override fun allowPumpProtocolUnderCurrentModality() {
    // Records the modality of the calling context, so it must be called from inside the modal
    // context that is to be allowed.
    permitted.add(ModalityState.current())
  }

  override fun isPermitted(modality: ModalityState): Boolean = modality in permitted
}
