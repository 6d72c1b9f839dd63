// Stand-in for the host IDE platform: start-up phases; the stand-in application is ready as soon as it exists.
package com.intellij.diagnostic

enum class LoadingState {
  APP_READY;

  fun isOccurred(): Boolean = true
}
