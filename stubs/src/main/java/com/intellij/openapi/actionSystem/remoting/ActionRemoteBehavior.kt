// Stand-in for the host IDE platform: where an action runs in remote development.
package com.intellij.openapi.actionSystem.remoting

enum class ActionRemoteBehavior { FrontendOnly }

interface ActionRemoteBehaviorSpecification {
  val behavior: ActionRemoteBehavior?
}

/** An action merged with its frontend twin under [mergeId]. */
interface ActionWithMergeId {
  val mergeId: String
}
