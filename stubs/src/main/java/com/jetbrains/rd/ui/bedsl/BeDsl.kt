// Stand-in for the host IDE platform: remote UI DSL, buttons and links.
package com.jetbrains.rd.ui.bedsl

import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.rd.util.lifetime.Lifetime

fun button(text: String, lifetime: Lifetime, action: () -> Unit): BeButton =
  BeButton(text).also { it.clicked.advise(lifetime) { action() } }

fun link(text: String, lifetime: Lifetime, onClick: () -> Unit): BeLink =
  BeLink(text).also { it.clicked.advise(lifetime) { onClick() } }

/** A link that opens [url] on the client. */
fun link(text: String, lifetime: Lifetime, url: String): BeLink = BeLink(text, url)
