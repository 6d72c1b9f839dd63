// Stand-in for the host IDE platform: building HTML texts.
package com.intellij.openapi.util.text

/** A piece of HTML: an element around its children, or text. */
class HtmlChunk private constructor(private val tag: String?, private val body: String) {
  override fun toString(): String = if (tag == null) body else "<$tag>$body</$tag>"

  companion object {
    @JvmStatic
    fun html(): HtmlChunk = HtmlChunk("html", "")

    fun text(text: String): HtmlChunk = HtmlChunk(null, text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
  }

  internal fun withBody(body: String) = HtmlChunk(tag, body)
}

class HtmlBuilder {
  private val content = StringBuilder()

  /** Appends text, escaped. */
  fun append(text: String): HtmlBuilder = apply { content.append(HtmlChunk.text(text)) }
  fun append(chunk: HtmlChunk): HtmlBuilder = apply { content.append(chunk) }
  fun appendRaw(html: String): HtmlBuilder = apply { content.append(html) }
  fun br(): HtmlBuilder = apply { content.append("<br/>") }
  fun wrapWith(chunk: HtmlChunk): HtmlChunk = chunk.withBody(content.toString())
  override fun toString(): String = content.toString()
}
