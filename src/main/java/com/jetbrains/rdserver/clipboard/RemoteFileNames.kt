package com.jetbrains.rdserver.clipboard

/** Makes a part of a file name sent by the other side safe for a local file name: no path separators or special characters. */
fun sanitiseRemoteFileNameSegment(segment: String): String = segment.replace(Regex("[^\\w\\-. ]"), "_").replace("..", "_")
