// Stand-in for the host IDE platform: the build information, read from system properties
// ("idea.build.number" like "XX-251.1", "idea.build.date" and "idea.major.release.date" as yyyyMMdd); dates default to the start time.
package com.intellij.openapi.application.impl

import com.intellij.openapi.application.ex.ApplicationInfoEx
import com.intellij.openapi.util.BuildNumber
import java.text.SimpleDateFormat
import java.util.Calendar

class ApplicationInfoImpl private constructor() : ApplicationInfoEx() {
  private val build = BuildNumber.fromString(System.getProperty("idea.build.number", "XX-0.0"))
  private val started = Calendar.getInstance()

  private fun date(property: String): Calendar =
    System.getProperty(property)?.let { Calendar.getInstance().apply { time = SimpleDateFormat("yyyyMMdd").parse(it) } } ?: started

  override fun getBuild(): BuildNumber = build
  override fun getBuildTime(): Calendar = date("idea.build.date")
  override fun getMajorReleaseBuildDate(): Calendar = date("idea.major.release.date")

  companion object {
    private val instance by lazy { ApplicationInfoImpl() }

    @JvmStatic fun getShadowInstance(): ApplicationInfoEx = instance
  }
}
