/*
 * Caches, per project, the set of packages found in the project's dependencies and persists it to
 * the IDE cache file with roaming disabled. The platform saves and restores the State holder
 * through getState and loadState, and PackagesConverter writes the set as one string. Callers fill
 * the set with updateState and must call clearState first to replace what is stored.
 */
package com.intellij.packageChecker.service

import com.fasterxml.jackson.core.type.TypeReference
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.project.Project
import com.intellij.packageChecker.util.SerializationUtils
import com.intellij.util.xmlb.Converter
import com.intellij.util.xmlb.annotations.OptionTag
import org.jetbrains.security.package_.Package

@com.intellij.openapi.components.State(
  name = "ProjectDependenciesModelState",
  storages = [Storage(value = StoragePathMacros.CACHE_FILE, roamingType = RoamingType.DISABLED)]
)
@Service(Service.Level.PROJECT)
class ProjectDependenciesModelState : PersistentStateComponent<ProjectDependenciesModelState.State> {

  private var _state: State = State()

  fun clearState() {
    _state.packages = emptySet()
  }

  fun isEmpty() = _state.packages.isEmpty()

  /**
   * Only the first non-empty write is kept, so a new set is ignored while packages are already
   * stored.
   */
  fun updateState(packages: Set<Package>) {
    if (_state.packages.isEmpty()) _state.packages = packages
  }

  class State {
    @get:OptionTag(value = "PROJECT_STATE", converter = PackagesConverter::class)
    var packages = emptySet<Package>()
  }

  class PackagesConverter : Converter<Set<Package>>() {

    override fun toString(value: Set<Package>): String? {
      return SerializationUtils.om.writeValueAsString(value)
    }

    override fun fromString(value: String): Set<Package> {
      // The anonymous TypeReference keeps the generic Set<Package> type, so elements are read back
      // as Package objects.
      return SerializationUtils.om.readValue(value, object : TypeReference<Set<Package>>() {})
    }
  }

  override fun getState(): State {
    return _state
  }

  override fun loadState(state: State) {
    _state = state
  }

  companion object {
    fun getInstance(project: Project): ProjectDependenciesModelState =
      project.getService(ProjectDependenciesModelState::class.java)!!
  }
}
