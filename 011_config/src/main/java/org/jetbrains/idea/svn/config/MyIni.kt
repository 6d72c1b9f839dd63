package org.jetbrains.idea.svn.config

import java.io.Writer
import org.ini4j.Ini

class MyIni : Ini() {

  /**
   * Loading fills this ini through MyIniBuilder.
   */
  override fun newBuilder(): MyIniBuilder {
    return MyIniBuilder(this)
  }

  /**
   * Writing goes through MyIniFormatter with this ini's config.
   */
  override fun store(output: Writer) {
    store(MyIniFormatter(this, config, output))
  }

}
