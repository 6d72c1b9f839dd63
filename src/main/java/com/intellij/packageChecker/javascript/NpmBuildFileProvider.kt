package com.intellij.packageChecker.javascript

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.json.psi.JsonElementGenerator
import com.intellij.json.psi.JsonProperty
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.packageChecker.api.BuildFileProvider
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.model.ProjectDependenciesModel
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.jetbrains.security.package_.Package

class NpmBuildFileProvider(private val project: Project) : BuildFileProvider {

    override val id: String = "npm"

    // ====================================================================================================

    override fun supports(file: PsiFile): Boolean {
        // 1. It is package.json
        if (!PackageJsonUtil.isPackageJsonFile(file)) return false // package.json
        // Any file recognised as package.json qualifies. Its contents are not inspected here.
        return true
    }

    override fun supports(module: Module): Boolean {
        // 1. If module has a package.json then we can support it
        moduleScript(module) ?: return false
        // A module is supported only if a package.json sits directly in its guessed root directory
        // and resolves to a PSI file.
        return true
    }

    override fun importedPackages(file: PsiFile): List<Package> {
        // 1. Get dependency model
        val dependencyModel =
            with(ProjectDependenciesModel.EP_NAME) {
                // The npm dependency model is required. Lookup throws instead of returning an
                // empty list when that extension is absent.
                findExtensionOrFail(NpmProjectDependenciesModel::class.java, project)
            }

        // 2. Get required information
        val allImportedPackages = dependencyModel.importedPackages

        // 3. Chose dependencies of the module in which provided file is an entry point
        val declaredDependenciesNames: List<String> =
            PackageJsonData
                .getOrCreate(file.virtualFile)
                .let { packageJsonData ->
                    val dependenciesEntries: Collection<PackageJsonData.PackageJsonDependencyEntry> = packageJsonData.allDependencyEntries.values
                    // Only names are kept, so the versions declared here never narrow the match.
                    // Every imported version of a declared name passes the filter.
                    dependenciesEntries.map { it.name }
                }

        // 4. Filter dependencies of the module from entire list of imported packages
        return allImportedPackages.filter { it.name in declaredDependenciesNames }
    }

    override fun importedPackages(module: Module): List<Package> = listOf()

    override fun declaredDependencies(file: PsiFile): List<PackageDeclaration> = listOf<PackageDeclaration>()

    /**
     * Every imported package of the file becomes a root with no children. The pkgs argument is not
     * consulted.
     */
    override fun getRoots(file: PsiFile, pkgs: List<Package>): Map<Package, List<Package>> {
        // Identify roots
        return importedPackages(file).associateWith { emptyList() }
    }

    /**
     * Every matching dependency property is overwritten with a plain string literal. A range
     * prefix such as ^ survives only if the caller includes it in version. Files that are not
     * package.json are ignored without error.
     */
    override fun updatePackageDeclaration(file: PsiFile, pkg: Package, version: String) {
        // 1. Treat file as npm specific build file
        val npmBuildFile = PackageJsonUtil.asPackageJsonFile(file) ?: return

        // 2. Access all declared dependencies
        val allDependencies: List<JsonProperty> = PackageJsonUtil.getAllDependencies(npmBuildFile)

        // 3. Identify dependency which we need to update
        val depsToUpdate: List<JsonProperty> = allDependencies.filter { it.name == pkg.name }

        // 4. Update all of them
        for (jsonProperty in depsToUpdate) {
            // 4.1 Create generator
            val generator = JsonElementGenerator(jsonProperty.project)

            // 4.2 Replace dependency value
            jsonProperty.value?.replace(generator.createStringLiteral(version))
        }
    }

    // ====================================================================================================

    fun moduleScript(module: Module): PsiFile? {
        // 1. Try to detect root module directory
        val moduleRootDir = ProjectUtil.guessModuleDir(module) ?: return null
        val moduleScriptVirtualFile =
            PackageJsonUtil.findChildPackageJsonFile(moduleRootDir) ?: return null

        // A disposed project or a stale virtual file yields null instead of a PSI lookup.
        val moduleScript =
            if (!project.isDisposed() && moduleScriptVirtualFile.isValid) {
                PsiManager.getInstance(project).findFile(moduleScriptVirtualFile)
            } else {
                null
            }

        return moduleScript
    }
}
