package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs

import com.intellij.jupyter.core.jupyter.trust.JupyterTrustManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key

/** The API web outputs of a notebook editor talk to; scripts may run only when the notebook was trusted at install time. */
class JupyterWebOutputApi private constructor(val trusted: Boolean) {
  companion object {
    private val KEY = Key.create<JupyterWebOutputApi>("jupyter.web.output.api")

    fun getWebOutputApi(editor: Editor): JupyterWebOutputApi? = editor.getUserData(KEY)

    fun reinstallWebOutputApi(editor: EditorImpl) {
      editor.putUserData(KEY, JupyterWebOutputApi(JupyterTrustManager.isTrusted(editor)))
    }
  }
}
