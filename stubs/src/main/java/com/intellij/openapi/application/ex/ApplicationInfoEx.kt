// Stand-in for the host IDE platform: information about the running application's build.
package com.intellij.openapi.application.ex

import com.intellij.openapi.util.BuildNumber
import java.util.Calendar

abstract class ApplicationInfoEx {
  abstract fun getBuild(): BuildNumber
  abstract fun getBuildTime(): Calendar
  abstract fun getMajorReleaseBuildDate(): Calendar
}
