// Stand-in for the host IDE platform: localisation markers for action texts.
package com.intellij.openapi.util

class NlsActions {
  annotation class ActionText
}
