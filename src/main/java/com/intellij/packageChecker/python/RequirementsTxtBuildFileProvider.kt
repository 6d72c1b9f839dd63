/*
 * Handles a module's requirements.txt. It locates the file through the module and reads its
 * requirements through the module as well. It also rewrites a declared version in place. Version
 * updates reuse the base class's declarations to find the PSI node for the package.
 */
package com.intellij.packageChecker.python

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.packageChecker.util.PsiHelperUtil
import com.intellij.psi.PsiFile
import com.jetbrains.python.extensions.toPsi
import com.jetbrains.python.packaging.PyPackageUtil
import com.jetbrains.python.packaging.PyRequirement
import com.jetbrains.python.requirements.RequirementsFile
import com.jetbrains.python.requirements.psi.impl.NameReqImpl
import org.jetbrains.security.package_.Package

class RequirementsTxtBuildFileProvider(project: Project) : PythonBuildFileProvider(project) {
    override val id: String = "python-requirements"

    override fun moduleScript(module: Module): PsiFile? {
        val file = PyPackageUtil.findRequirementsTxt(module)?.toPsi(project)
        // Files that do not parse as a RequirementsFile are treated as absent, so supports(module)
        // returns false for them.
        return if (file is RequirementsFile) file else null
    }

    override fun getRequirementsFromFile(file: PsiFile): List<PyRequirement> {
        val module = ModuleUtilCore.findModuleForFile(file) ?: return emptyList()
        // Requirements are read through the file's module rather than from the given PsiFile's own
        // text.
        return PyPackageUtil.getRequirementsFromTxt(module) ?: emptyList()
    }

    override fun supports(file: PsiFile): Boolean {
        return file.name == "requirements.txt"
    }

    override fun updatePackageDeclaration(file: PsiFile, pkg: Package, version: String) {
        if (file !is RequirementsFile) return
        // Matching uses Package equality, so pkg must equal the resolved installed package when
        // one exists, or the fallback package otherwise.
        val declaredDependency = declaredDependencies(file).firstOrNull { it.pkg == pkg }
        val nameReq = declaredDependency?.psiElement as? NameReqImpl ?: return
        // Only the first entry of the version list is replaced; a requirement with no version spec
        // is left unchanged.
        val versionStatement = nameReq.versionspec?.versionOneList?.first()?.versionStmt ?: return
        ApplicationManager.getApplication().runWriteAction {
            // The PSI edit runs inside a write action; if no element can be built from the version
            // text, the file is not changed.
            val dummyFile = PsiHelperUtil.makePsiElementFromText(version, project) ?: return@runWriteAction
            versionStatement.replace(dummyFile)
        }
    }
}
