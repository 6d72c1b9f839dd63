package com.jetbrains.rdserver.actions.timestamps

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBar

/** The status bar a client's action sees on the backend: the client's project and file editor. */
class BackendMockStatusBar(override val project: Project?, override val currentEditor: FileEditor?) : StatusBar
