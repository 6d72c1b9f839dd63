/*
 * Turns a Python dependency file into package declarations and resolved packages for the package
 * checker. Subclasses supply the file for a module and parse its requirements. This class matches
 * each requirement by name against the packages installed in the module's Python SDK, and falls
 * back to a package built from the requirement itself when there is no match. For each declaration
 * it also finds the PSI element holding the requirement's first install option and, for
 * requirements.txt or setup.py, the text range of that option inside the element.
 */
package com.intellij.packageChecker.python

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.packageChecker.api.BuildFileProvider
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.python.utils.SdkUtils
import com.intellij.packageChecker.python.utils.toPackage
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.python.packaging.PyRequirement
import com.jetbrains.python.packaging.common.PythonPackage
import com.jetbrains.python.packaging.management.PythonPackageManager
import com.jetbrains.python.psi.PyCallExpression
import org.jetbrains.security.package_.Package
import org.jetbrains.security.package_.PackageType

abstract class PythonBuildFileProvider(protected val project: Project) : BuildFileProvider {
    /**
     * Returns the dependency file for the module, or null if it has none; supports(module) is just
     * this null check.
     */
    abstract fun moduleScript(module: Module): PsiFile?

    abstract fun getRequirementsFromFile(file: PsiFile): List<PyRequirement>

    override fun supports(module: Module): Boolean {
        return moduleScript(module) != null
    }

    override fun declaredDependencies(file: PsiFile): List<PackageDeclaration> {
        val requirements = getRequirementsFromFile(file)
        if (requirements.isEmpty()) {
            return emptyList()
        }
        return getPackageDeclarationsFromReqs(file, requirements)
    }

    fun declaredDependencies(module: Module): List<PackageDeclaration> {
        val file = moduleScript(module)
        return if (file != null) {
            // Cancellation is checked before the file is parsed and resolved, which can be slow.
            ProgressManager.checkCanceled()
            declaredDependencies(file)
        } else emptyList()
    }

    override fun importedPackages(module: Module): List<Package> {
        return emptyList()
    }

    // Every imported package is mapped to an empty list of dependencies.
    override fun getRoots(file: PsiFile, pkgs: List<Package>): Map<Package, List<Package>> {
        return importedPackages(file).associateWith { emptyList() }
    }

    override fun importedPackages(file: PsiFile): List<Package> {
        val module = ModuleUtilCore.findModuleForPsiElement(file) ?: return emptyList()
        val requirements = getRequirementsFromFile(file)
        if (requirements.isEmpty()) {
            return emptyList()
        }
        val requirementToImportedPackages = requirementToImportedPackage(module, requirements)
        // Requirements with no resolved package are dropped, so this list can be shorter than the
        // requirement list.
        return requirementToImportedPackages.values.filterNotNull()
    }

    fun requirementToImportedPackage(module: Module, requirements: List<PyRequirement>): Map<PyRequirement, Package?> {
        val sdk = SdkUtils.getSdk(module)
        if (sdk != null) {
            val pyPackageManager = PythonPackageManager.forSdk(project, sdk)
            val installedPackages = pyPackageManager.installedPackages
            return requirements.associateWith { req ->
                installedPackages.singleOrNull { it.name == req.name }?.let(::getPackageFromPyPackage)
            }
        }
        // Without an SDK nothing resolves, so declarations built from this map use
        // requirement.toPackage() for every entry.
        return requirements.associateWith { null }
    }

    private fun getPackageDeclarationsFromReqs(file: PsiFile, allDeclaredRequirements: List<PyRequirement>): List<PackageDeclaration> {
        val module = ModuleUtilCore.findModuleForPsiElement(file) ?: return emptyList()
        return requirementToImportedPackage(module, allDeclaredRequirements)
            .map { (requirement, importedPackage) ->
                ProgressManager.checkCanceled()
                // Requires at least one install option per requirement, because first() throws on
                // an empty list.
                val requirementLiteral = requirement.installOptions.first()
                val psiElement = findPsiElementForRequirementLiteral(file, requirementLiteral)
                // Example: element text "requests>=2.0" and literal "requests>=2.0" give index 0
                // and the range 0 to 13; a literal that is not found, or a file that is not a
                // build file, gives a null range.
                val rangeInPsiElement = if (isPythonBuildFile(file)) {
                    psiElement.text.indexOf(requirementLiteral)
                        .takeIf { it != -1 }
                        ?.let { TextRange(it, it + requirementLiteral.length) }
                } else null
                PackageDeclaration(importedPackage ?: requirement.toPackage(), psiElement, rangeInPsiElement)
            }
    }

    private fun findPsiElementForRequirementLiteral(file: PsiFile, requirementLiteral: String): PsiElement {
        // Takes the first top-level non-comment child whose text contains the literal as a
        // substring, or the whole file if none does.
        val initialPsiElement = file.children
            .firstOrNull { psiElement: PsiElement -> psiElement !is PsiComment && requirementLiteral in psiElement.text }
            ?: file

        // Only setup.py is narrowed further, down to one entry of the setup() call.
        if (file.name != "setup.py") return initialPsiElement

        val setupCallExpression = initialPsiElement
            .children
            .filterIsInstance<PyCallExpression>()
            .firstOrNull { it.callee?.name == "setup" }
            ?: return initialPsiElement

        // The returned element is the first child of the install_requires argument whose text
        // contains the literal; any missing step falls back to the top-level element.
        val argumentList = setupCallExpression.getKeywordArgument("install_requires")
        return argumentList?.children?.firstOrNull { requirementLiteral in it.text } ?: initialPsiElement
    }

    private fun isPythonBuildFile(file: PsiFile): Boolean {
        return file.name in listOf("requirements.txt", "setup.py")
    }

    override fun updatePackageDeclaration(file: PsiFile, pkg: Package, version: String) {
    }

    companion object {
        fun getPackageFromPyPackage(pyPackage: PythonPackage): Package {
            // The namespace is left null, and the type is always pypi.
            return Package(PackageType.pypi, null, pyPackage.name, pyPackage.version)
        }
    }
}
