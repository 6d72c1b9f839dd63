// Stand-in for the host IDE platform: the licensing state the IDE reports.
package com.intellij.ui

open class LicensingFacade
