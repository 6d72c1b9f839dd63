package org.jetbrains.idea.svn.config

import java.io.PrintWriter
import java.io.Writer
import org.ini4j.Config
import org.ini4j.Ini
import org.ini4j.spi.IniFormatter

/** Writes the sections, options and comments of an ini to [output] with [config]. */
class MyIniFormatter(ini: Ini, config: Config, output: Writer) : IniFormatter() {
  init {
    setConfig(config)
    setOutput(output as? PrintWriter ?: PrintWriter(output))
  }
}
