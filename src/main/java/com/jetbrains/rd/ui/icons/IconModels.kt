package com.jetbrains.rd.ui.icons

import com.jetbrains.rd.ide.model.IconModel
import javax.swing.Icon

/** The icon's model for the client: the client finds the icon by its name. */
fun Icon.toModel(): IconModel = IconModel(toString())
