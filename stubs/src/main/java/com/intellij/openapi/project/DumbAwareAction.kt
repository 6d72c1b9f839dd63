// Stand-in for the host IDE platform: an action that may run while indexes are built.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction

abstract class DumbAwareAction(text: String? = null) : AnAction(text), DumbAware
