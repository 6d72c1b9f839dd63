package com.jetbrains.rdserver.build

/** The backend side of the build tool window that clients see; its build events go to them as protocol models. */
class BuildHost
