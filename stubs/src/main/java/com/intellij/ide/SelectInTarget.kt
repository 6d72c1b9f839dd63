// Stand-in for the host IDE platform: a view that can show a file the user asks to select.
package com.intellij.ide

interface SelectInTarget
