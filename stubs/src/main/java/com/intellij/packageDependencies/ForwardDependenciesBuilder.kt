// Stand-in for the host IDE platform: finds what the files of a scope depend on within a scope of interest.
package com.intellij.packageDependencies

import com.intellij.analysis.AnalysisScope
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

class ForwardDependenciesBuilder(val project: Project, val scope: AnalysisScope, val scopeOfInterest: GlobalSearchScope?)
