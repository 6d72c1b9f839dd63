package com.jetbrains.rdclient.ui

object RichTextHtmlUtils {
  private val ATTRIBUTED_PART = Regex("""<span\s+data-attr="([^"]*)">(.*?)</span>""", RegexOption.DOT_MATCHES_ALL)

  /** Turns the attributed parts of backend rich text into styled HTML; null when there is no text. */
  fun highlightAttributedParts(html: String): String? {
    if (html.isBlank()) return null
    return ATTRIBUTED_PART.replace(html) { "<span style=\"${it.groupValues[1]}\">${it.groupValues[2]}</span>" }
  }
}
