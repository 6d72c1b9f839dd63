// Stand-in for the host IDE platform: insets given in unscaled values (scale factor 1).
package com.intellij.util.ui

import java.awt.Insets

class JBInsets(top: Int, left: Int, bottom: Int, right: Int) : Insets(top, left, bottom, right)
