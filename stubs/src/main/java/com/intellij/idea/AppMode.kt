// Stand-in for the host IDE platform: the mode the application was started in.
package com.intellij.idea

object AppMode {
  /** Whether this process is a remote-development host (started with the `remoteDevHost` command). */
  @JvmStatic
  fun isRemoteDevHost(): Boolean = System.getProperty("idea.remote.dev.host").toBoolean()
}
