/*
 * Represents build progress as a stream of events. Each event names its build and its own id, may
 * point to a parent event, and carries a time and a message. Subtypes add a descriptor and console
 * id at the start, a result at the finish, message kind and file position, the output stream, and
 * progress totals.
 */
package com.jetbrains.rd.ide.model

data class TextControlId(val id: String)

data class FilePositionModel(val path: String, val line: Int, val column: Int)

enum class MessageEventKind { Error, Warning, Info, Statistics, Simple }

enum class BuildResultKindModel { Success, Failure, Skipped, Other }

/**
 * The three activation flags are nullable Booleans, so each has three states: true, false or null.
 */
class BuildDescriptorModel(val id: Int, val title: String, val workingDir: String, val startTime: Long,
                           val activateToolWindowWhenAdded: Boolean?, val activateToolWindowWhenFailed: Boolean?, val autoFocusContent: Boolean?)

/**
 * parentId refers to another event's id; null leaves the event with no parent.
 */
open class BuildEventModel(val buildId: Int, val id: Int, val parentId: Int?, val eventTime: Long, val message: String)

class PlainBuildEventModel(buildId: Int, id: Int, parentId: Int?, eventTime: Long, message: String) : BuildEventModel(buildId, id, parentId, eventTime, message)

class StartBuildEventModel(val buildDescriptor: BuildDescriptorModel, val consoleTextControlId: TextControlId?,
                           buildId: Int, id: Int, parentId: Int?, eventTime: Long, message: String) : BuildEventModel(buildId, id, parentId, eventTime, message)

/**
 * Like PlainBuildEventModel, this adds no fields, so only the subtype tells the two apart.
 */
class StartEventModel(buildId: Int, id: Int, parentId: Int?, eventTime: Long, message: String) : BuildEventModel(buildId, id, parentId, eventTime, message)

class FinishBuildEventModel(val result: BuildResultKindModel, buildId: Int, id: Int, parentId: Int?, eventTime: Long, message: String) :
  BuildEventModel(buildId, id, parentId, eventTime, message)

class FinishEventModel(val result: BuildResultKindModel, buildId: Int, id: Int, parentId: Int?, eventTime: Long, message: String) :
  BuildEventModel(buildId, id, parentId, eventTime, message)

/**
 * Its parentId is a non-null Int, unlike every other event type here, so a message event always
 * has a parent id.
 */
class MessageEventModel(val kind: MessageEventKind, val group: String?, val navigatable: FilePositionModel?, val details: String?,
                        buildId: Int, id: Int, parentId: Int, eventTime: Long, message: String) : BuildEventModel(buildId, id, parentId, eventTime, message)

class OutputBuildEventModel(val isStdOut: Boolean, buildId: Int, id: Int, parentId: Int?, eventTime: Long, message: String) :
  BuildEventModel(buildId, id, parentId, eventTime, message)

class ProgressBuildEventModel(val total: Long, val progress: Long, val unit: String,
                              buildId: Int, id: Int, parentId: Int?, eventTime: Long, message: String) : BuildEventModel(buildId, id, parentId, eventTime, message)
