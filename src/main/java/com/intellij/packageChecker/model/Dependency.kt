package com.intellij.packageChecker.model

import com.intellij.packageChecker.toolwindow.DependencyContext
import org.jetbrains.security.package_.Package
import java.util.ArrayDeque
import kotlin.sequences.Sequence
import kotlin.sequences.sequence

open class Dependency(val pkg: Package, val children: Set<Dependency>, val context: DependencyContext? = null) {

    // Yields this package first, then all transitive children in breadth-first order.
    fun pkgs(): Sequence<Package> {
        return sequence {
            // Filled anew on each iteration, so every pass walks the whole tree.
            val toVisit: ArrayDeque<Dependency> = ArrayDeque(children)
            yield(pkg)
            do {
                // Taking from the front and appending children at the back gives breadth-first
                // order; a package reached through two parents is yielded twice.
                val child = toVisit.pollFirst() ?: break
                toVisit.addAll(child.children)
                yield(child.pkg)
            } while (true)
        }
    }
}
