package com.jetbrains.rdserver

import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.ide.model.uiautomation.RichTextModel
import com.jetbrains.ide.model.uiautomation.RichTextPart
import java.awt.Color

/** This text as rich text of one part in [foreground] colour and font [style]. */
fun String.toRichText(foreground: Color?, style: Int = SimpleTextAttributes.STYLE_PLAIN): RichTextModel =
  RichTextModel(listOf(RichTextPart(this, foreground, style)))

fun String.toRichText(attributes: SimpleTextAttributes): RichTextModel = toRichText(attributes.fgColor, attributes.style)
