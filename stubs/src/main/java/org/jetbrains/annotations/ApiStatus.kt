// Stand-in for the host IDE platform: API status markers (the served annotations 13.0 jar has none).
package org.jetbrains.annotations

class ApiStatus private constructor() {
  @Retention(AnnotationRetention.BINARY)
  annotation class Internal
}
