package com.jetbrains.rdserver.actions.timestamps

/** The project part of action timestamps; while it is suppressed, project-bound data is not rebuilt. */
object ProjectTimestamp {
  /** Why project data is not rebuilt now (the system property `rdserver.projectTimestamp.suppressed`), or null. */
  fun suppressedReason(): String? = System.getProperty("rdserver.projectTimestamp.suppressed")
}
