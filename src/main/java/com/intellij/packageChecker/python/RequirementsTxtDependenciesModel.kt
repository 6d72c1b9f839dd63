/*
 * The requirements.txt form of the PyPI dependency model. It tells the base model which file to
 * look for and how to read its requirements through PyPackageUtil, and it passes supports and
 * declaration queries to the RequirementsTxtBuildFileProvider registered for the project. A change
 * of installed packages reported for any SDK triggers refresh.
 */
package com.intellij.packageChecker.python

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.packageChecker.api.BuildFileProvider
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.service.PackageCheckerDisposable
import com.intellij.psi.PsiFile
import com.jetbrains.python.packaging.PyPackageUtil
import com.jetbrains.python.packaging.PyRequirement
import com.jetbrains.python.packaging.common.PythonPackageManagementListener
import com.jetbrains.python.packaging.management.PythonPackageManager

/** The PyPI model of modules that declare their packages in requirements.txt. */
internal class RequirementsTxtDependenciesModel(private val project: Project) : PyPIProjectDependenciesModel(project) {
  init {
    // When PackageCheckerDisposable disposes this model, the subscription made below with
    // connect(this) is disconnected too.
    Disposer.register(PackageCheckerDisposable.getInstance(project), this)
    project.messageBus.connect(this).subscribe(PythonPackageManager.PACKAGE_MANAGEMENT_TOPIC, object : PythonPackageManagementListener {
      // The sdk argument is not checked, so a change in any Python SDK triggers refresh.
      override fun packagesChanged(sdk: Sdk) { refresh(project) }
    })
  }

  override val buildFileName: String get() = "requirements.txt"

  /**
   * Null when PyPackageUtil finds no requirements file for the module.
   */
  override fun findBuildFile(module: Module): VirtualFile? = PyPackageUtil.findRequirementsTxt(module)

  /**
   * A null result from PyPackageUtil becomes an empty list.
   */
  override fun getBuildFileSpecificRequirements(module: Module): List<PyRequirement> =
    PyPackageUtil.getRequirementsFromTxt(module).orEmpty()

  /**
   * Looked up on each call; throws if the provider extension is not registered.
   */
  override fun findCorrespondingBuildFileProvider(): RequirementsTxtBuildFileProvider =
    BuildFileProvider.EP_NAME.findExtensionOrFail(RequirementsTxtBuildFileProvider::class.java, project)

  override fun supports(psiFile: PsiFile): Boolean = findCorrespondingBuildFileProvider().supports(psiFile)

  override fun supports(module: Module): Boolean = findCorrespondingBuildFileProvider().supports(module)

  override fun declaredDependencies(psiFile: PsiFile): List<PackageDeclaration> =
    findCorrespondingBuildFileProvider().declaredDependencies(psiFile)

  override fun declaredDependencies(module: Module): List<PackageDeclaration> =
    findCorrespondingBuildFileProvider().declaredDependencies(module)
}
