// Stand-in for the host IDE platform: the Swing frame of a project window, and the welcome frame.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.wm.IdeFrame
import javax.swing.JFrame

open class IdeFrameImpl : JFrame(), IdeFrame
