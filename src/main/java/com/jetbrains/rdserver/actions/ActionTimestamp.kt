package com.jetbrains.rdserver.actions

/** A data-context value a client saw when it invoked an action, sent back as [model] and rebuilt on the backend. */
abstract class ActionTimestamp<M : Any>(val key: ActionTimestampKey<*, M>, val model: M) {
  abstract fun getData(): Any?
}

/** Names the data key that an [ActionTimestamp] of type [T] rebuilds. */
class ActionTimestampKey<T : ActionTimestamp<M>, M : Any>(val name: String)
