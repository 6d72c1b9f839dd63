// Stand-in for the host IDE platform: walking a component up to its root.
package com.jetbrains.rd.ui.bindable.views.listControl.utils

import java.awt.Component

/** This component and its parents up to the root. */
fun Component.pathToRoot(): Sequence<Component> = generateSequence(this) { it.parent }
