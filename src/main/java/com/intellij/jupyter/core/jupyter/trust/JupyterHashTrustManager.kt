package com.intellij.jupyter.core.jupyter.trust

import com.intellij.jupyter.core.jupyter.helper.JupyterNotebook
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

/** Trust kept by the hash of a notebook's content: any change to the content drops the trust. */
object JupyterHashTrustManager {
  private val trustedHashes = ConcurrentHashMap.newKeySet<String>()

  fun saveTrustedNotebook(notebook: JupyterNotebook) {
    trustedHashes.add(hash(notebook))
  }

  fun getIsTrusted(notebook: JupyterNotebook): Boolean = hash(notebook) in trustedHashes

  private fun hash(notebook: JupyterNotebook): String =
    MessageDigest.getInstance("SHA-256").digest(notebook.text.toByteArray()).joinToString("") { "%02x".format(it) }
}
