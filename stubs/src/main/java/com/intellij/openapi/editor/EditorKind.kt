// Stand-in for the host IDE platform: what an editor is used for.
package com.intellij.openapi.editor

enum class EditorKind { MAIN_EDITOR, DIFF }
