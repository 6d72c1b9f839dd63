/*
 * An IOException that also keeps the HTTP response code, with presentableMessage as its message.
 */
package com.intellij.remoteDev.downloader.exceptions

import java.io.IOException

class ErrorHttpResponseException(val responseCode: Int, val presentableMessage: String) : IOException(presentableMessage)
