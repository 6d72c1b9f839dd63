// Stand-in for the host IDE platform: "got it" tooltips (a balloon with an HTML text whose links run actions).
package com.intellij.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.BalloonBuilder
import javax.swing.JButton
import javax.swing.JEditorPane
import javax.swing.JPanel
import javax.swing.event.HyperlinkEvent
import java.awt.BorderLayout

class GotItTextBuilder {
  internal val actions = mutableListOf<() -> Unit>()

  fun link(text: String, action: () -> Unit): String {
    actions += action
    return "<a href=\"${actions.size - 1}\">$text</a>"
  }
}

class GotItComponentBuilder(textSupplier: GotItTextBuilder.() -> String) {
  private val textBuilder = GotItTextBuilder()
  private val text = textBuilder.textSupplier()
  private var header: String? = null
  private var showButton = true

  fun withHeader(header: String) = apply { this.header = header }
  fun showButton(show: Boolean) = apply { showButton = show }

  /**
   * parentDisposable is ignored in this stub, so disposing it leaves the balloon alone, unlike the
   * platform, which disposes the balloon along with that parent.
   */
  fun build(parentDisposable: Disposable, builder: BalloonBuilder.() -> Unit = {}): Balloon {
    val html = JEditorPane("text/html", "<html>${header?.let { "<b>$it</b><br>" } ?: ""}$text</html>").apply { isEditable = false }
    val panel = JPanel(BorderLayout()).apply { add(html, BorderLayout.CENTER) }
    val balloon = BalloonBuilder(panel).apply(builder).createBalloon()
    html.addHyperlinkListener { e ->
      if (e.eventType != HyperlinkEvent.EventType.ACTIVATED) return@addHyperlinkListener
      e.description.toIntOrNull()?.let { textBuilder.actions.getOrNull(it) }?.invoke()
      if (balloon.hideOnLinkClick) balloon.hide()
    }
    if (showButton) panel.add(JButton("Got It").apply { addActionListener { balloon.hide() } }, BorderLayout.SOUTH)
    return balloon
  }
}
