package org.jetbrains.idea.svn.config

import org.ini4j.Ini
import org.ini4j.spi.IniBuilder

/** Fills [ini] with what the parser reads. */
class MyIniBuilder(ini: Ini) : IniBuilder() {
  init {
    setIni(ini)
  }
}
