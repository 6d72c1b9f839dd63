/*
 * MutableModuleModel holds one module's build file and dependency set.
 * ProjectDependenciesModelBase caches the list of all such models in a lazily started Deferred, on
 * a scope built from the subclass's context with the Default dispatcher.
 */
package com.intellij.packageChecker.model.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.packageChecker.model.Dependency
import com.intellij.packageChecker.model.ProjectDependenciesModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

class MutableModuleModel(
  val name: String,
  val module: Module,
  val buildFile: VirtualFile,
  dependencies: Set<Dependency>,
  val project: Project,
) {
  /**
   * Volatile so a set replaced on one thread is seen by other threads.
   */
  @Volatile
  var dependencies: Set<Dependency> = dependencies

  /**
   * Returns a new model; toSet walks the iterable once and drops duplicates.
   */
  fun withDependencies(newDependencies: Iterable<Dependency>): MutableModuleModel =
    MutableModuleModel(name, module, buildFile, newDependencies.toSet(), project)
}

/**
 * Holds the module models of one build system. init() and refresh() drop the current models; they
 * are built again off the calling thread when next asked for, so a subclass is fully constructed
 * before getAllModules runs.
 */
abstract class ProjectDependenciesModelBase<M>(context: CoroutineContext) : ProjectDependenciesModel, Disposable {
  /**
   * Dispatchers.Default is added last, so it replaces any dispatcher in the given context.
   */
  private val scope = CoroutineScope(context + Dispatchers.Default)

  /**
   * Null until init() runs. Each init() replaces it, and callers already awaiting the old Deferred
   * still get the old list.
   */
  @Volatile
  private var current: Deferred<List<M>>? = null

  abstract fun copyModule(module: M, newDependencies: Iterable<Dependency>): M

  abstract fun getAllModules(): Iterable<M>

  fun init() {
    // LAZY means getAllModules starts on the first await, not here. If a refresh comes before any
    // await, the replaced Deferred never runs.
    current = scope.async(start = CoroutineStart.LAZY) { getAllModules().toList() }
  }

  fun refresh(project: Project) {
    // A disposed project keeps its last Deferred.
    if (!project.isDisposed()) init()
  }

  /**
   * Throws IllegalStateException if init() was never called. Concurrent callers share one
   * computation, and a failure in getAllModules is rethrown to every awaiter until the next
   * init().
   */
  suspend fun modules(): List<M> = (current ?: error("model not initialised")).await()

  override fun dispose() {
    // Cancels any pending build; awaiting its Deferred afterwards throws CancellationException.
    scope.cancel()
  }

  companion object {
    /**
     * True if any module's guessed directory has fileName as a direct child; modules with no
     * guessed directory are skipped.
     */
    fun isModelSupportedByProject(project: Project, fileName: String): Boolean =
      ModuleManager.getInstance(project).modules.any { ProjectUtil.guessModuleDir(it)?.findChild(fileName) != null }
  }
}
