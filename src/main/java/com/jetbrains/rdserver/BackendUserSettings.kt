package com.jetbrains.rdserver

object BackendUserSettings {
  /** The name the host shows to guests: the `codeWithMe.host.user.name` system property, else the account name. */
  val hostUserName: String get() = System.getProperty("codeWithMe.host.user.name") ?: System.getProperty("user.name")
}
