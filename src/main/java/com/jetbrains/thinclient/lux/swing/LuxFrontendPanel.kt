package com.jetbrains.thinclient.lux.swing

import javax.swing.JPanel

/** A panel whose content is painted from a backend component. */
open class LuxFrontendPanel : JPanel()
