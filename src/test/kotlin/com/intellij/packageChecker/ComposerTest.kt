/*
 * Checks the Composer dependencies model. It reads both require and require-dev from
 * composer.json. It keeps its cached list until the Composer packages-updated event is published
 * on the project's message bus.
 */
package com.intellij.packageChecker

import com.intellij.packageChecker.model.ProjectDependenciesModel
import com.intellij.packageChecker.php.ComposerProjectDependenciesModel
import com.jetbrains.php.composer.actions.update.ComposerInstalledPackagesService
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class ComposerTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `composer model lists require and require-dev and refreshes on update`() = runBlocking {
    val project = openProject(dir, mapOf("composer.json" to """{"require": {"monolog/monolog": "^3.0"}, "require-dev": {"phpunit/phpunit": "10.5.0"}}"""))
    val model = ProjectDependenciesModel.EP_NAME.findExtensionOrFail(ComposerProjectDependenciesModel::class.java, project)
    assertTrue(model.supports(project))

    // Reads the single module's dependencies as name to version constraint, in the order they
    // appear in the file.
    fun names() = runBlocking { model.modules().single().dependencies.map { it.pkg.name to it.pkg.version } }
    assertEquals(listOf("monolog/monolog" to "^3.0", "phpunit/phpunit" to "10.5.0"), names())

    project.file("composer.json").setBinaryContent("""{"require": {"guzzlehttp/guzzle": "7.8.1"}}""".toByteArray())
    // Editing composer.json alone still leaves the two earlier entries.
    assertEquals(2, names().size)
    // The packages-updated event makes the model read the file again, so only guzzle remains.
    project.messageBus.syncPublisher(ComposerInstalledPackagesService.PACKAGE_MANAGER_TOPIC).packagesUpdated(project)
    assertEquals(listOf("guzzlehttp/guzzle" to "7.8.1"), names())
  }
}
