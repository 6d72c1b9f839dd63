package com.intellij.packageChecker.javascript.utils

import com.intellij.json.psi.JsonFile
import com.intellij.packageChecker.RegistryKeys
import com.intellij.packageChecker.javascript.model.SimplifiedNpmPackageLockModel
import com.intellij.packageChecker.model.Dependency
import com.intellij.packageChecker.util.SerializationUtils
import com.intellij.psi.PsiFile
import org.jetbrains.security.package_.Package
import org.jetbrains.security.package_.PackageType

object NpmPackageLockParser {

    const val NPM_PACKAGE_LOCK_FILENAME = "package-lock.json"

    data class PackageToLockModel(val pkg: Package, val childrenOfPackage: Map<String, String>)

    fun findAndReadLockFile(packageJsonFile: PsiFile): String? {
        if (!((packageJsonFile is JsonFile) && (packageJsonFile.getName() == "package.json"))) {
            return null
        }

        val containingDirectory = packageJsonFile.containingDirectory ?: return null
        val npmLockFile = containingDirectory.findFile(NPM_PACKAGE_LOCK_FILENAME) as? JsonFile ?: return null

        return npmLockFile.text
    }

    /**
     * Maps each lock file coordinate to its package and children
     */
    fun readPackages(lockFileContent: String): Map<String, PackageToLockModel>? {
        // 1. Parse as POC
        val packageLock =
            try {
                SerializationUtils.om.readValue(lockFileContent, SimplifiedNpmPackageLockModel::class.java)
            } catch (e: Exception) {
                // A lock file that fails to parse yields an empty map, not null. Callers then see
                // no packages.
                return emptyMap()
            }


        // 2. Map Coordinate to PackageToLockModel
        val map = mutableMapOf<String, PackageToLockModel>()

        // Entries with a null body or no version are skipped. The name is whatever follows the
        // last "node_modules/", so "node_modules/@fortawesome/react-fontawesome" keeps its scope.
        packageLock.packages?.forEach { (coordinate, simplifiedPackageInfoLockModel) ->
            if (simplifiedPackageInfoLockModel == null) return@forEach

            // 2.1 Extract name from coordinate
            val name = coordinate.substringAfterLast("node_modules/")

            // 2.2 Extract additional information
            val version = simplifiedPackageInfoLockModel.version ?: return@forEach
            // 2.3 Extract children
            val dependencies = simplifiedPackageInfoLockModel.dependencies ?: emptyMap()
            val optionalDependencies = simplifiedPackageInfoLockModel.optionalDependencies ?: emptyMap()
            // When a name appears in both maps, the optional dependency's value wins. Only the
            // keys are used for traversal.
            val childrenOfPackage = dependencies + optionalDependencies

            // 2.4 Lastly, map
            val packageModel = PackageToLockModel(
                pkg = Package(
                    type = PackageType.npm,
                    name = name,
                    version = version
                ),
                childrenOfPackage = childrenOfPackage
            )
            map[coordinate] = packageModel
        }

        return map
    }

    /**
     * Recursion stops once depth exceeds this limit. Depth starts at 0, so up to limit + 1 levels
     * are visited. This also ends dependency cycles in the lock file.
     */
    private val DEPTH_LIMIT = RegistryKeys.depthLimitOfTransitiveDependencies

    fun dependencyWithTransitives(
        internalPackageSearchPath: String = "",
        packageName: String,
        packagesNodes: Map<String, PackageToLockModel>,
        currentDepth: Int = 0
    ): Dependency? {
        // 0. Prevent infinite recursion
        if (currentDepth > DEPTH_LIMIT) return null

        // 1. Prepare current scope of search

        // Top level example:
        // internalPackageSearchPath := `node_modules/typescript`
        // packageName := `typescript`

        // Transient dependency font-awesome
        // internalPackageSearchPath := `node_modules/@fortawesome/react-fontawesome/node_modules/font-awesome`
        // packageName := `font-awesome`

        val topLevelSearchPath = "node_modules/$packageName"

        // 1. Build internal package search path
        var packageScopePackagePath = internalPackageSearchPath.takeIf(String::isNotBlank) ?: topLevelSearchPath

        // Look for current dependency scoped to internal package path
        // Look to the parent package scope first, then to the node_modules of each package above it
        while (packageScopePackagePath !in packagesNodes && packageScopePackagePath.contains("/node_modules/")) {
            val parentPath = packageScopePackagePath.removeSuffix("/node_modules/$packageName").substringBeforeLast("/node_modules/", "")
            packageScopePackagePath = if (parentPath.isEmpty()) topLevelSearchPath else "$parentPath/node_modules/$packageName"
        }
        val packageScopeDependency: PackageToLockModel? = packagesNodes[packageScopePackagePath]

        // Extract actual package search path
        val currentPackagePath = packageScopeDependency?.let { packageScopePackagePath } ?: topLevelSearchPath

        // The nested path is tried first, then the intermediate ones, then the top-level one. For example,
        // "node_modules/a/node_modules/b/node_modules/c" falls back to "node_modules/a/node_modules/c",
        // then to "node_modules/c". If none exists, the result is null and the parent skips this child.
        val (pkg, childrenOfPackage) = packagesNodes[currentPackagePath] ?: return null

        // This must be in depth-first manner or any other Jar-Ball style.
        // We need long enough depth to recursively reach all depth levels
        //   but we must stop at specific depth to prevent infinite recursion.

        val deps = mutableSetOf<Dependency>()
        for (pkgName in childrenOfPackage.keys) {
            // Each child's nested path is built from the path that actually resolved, not the one
            // requested.
            val childSearchPath = "$currentPackagePath/node_modules/$pkgName"
            // Treat childSearchPath as internalPackageSearchPath and pkgName as packageName.
            // This dependency is dependency of the current one
            val child = dependencyWithTransitives(childSearchPath, pkgName, packagesNodes, currentDepth + 1) ?: continue
            deps.add(child)
        }

        return Dependency(pkg, deps)
    }
}
