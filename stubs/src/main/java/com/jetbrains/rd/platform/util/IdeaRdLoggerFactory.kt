// Stand-in for the host IDE platform: the protocol framework's logger factory inside the IDE.
package com.jetbrains.rd.platform.util

import com.jetbrains.rd.util.ILoggerFactory

object IdeaRdLoggerFactory : ILoggerFactory
