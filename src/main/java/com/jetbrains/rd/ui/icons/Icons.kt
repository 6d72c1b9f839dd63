package com.jetbrains.rd.ui.icons

import com.intellij.icons.PlaceholderIcon
import com.jetbrains.rd.ide.model.IconModel
import javax.swing.Icon

/** The icon the backend names. */
fun IconModel.fromModel(): Icon = PlaceholderIcon(id)
