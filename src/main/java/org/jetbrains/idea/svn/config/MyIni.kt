package org.jetbrains.idea.svn.config

import java.io.Writer
import org.ini4j.Ini
import org.ini4j.spi.IniHandler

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

  // BasicProfile.store(IniHandler) is package-private in ini4j: the same walk through the protected per-section store
  private fun store(formatter: IniHandler) {
    formatter.startIni()
    comment?.let { formatter.handleComment(it) }
    for (name in keys) getAll(name).forEach { store(formatter, it) }
    formatter.endIni()
  }

}
