/*
 * Wraps another application starter: it drops the command name and the remote development options
 * from the arguments, then hands them to a starter chosen by the first remaining argument. Both
 * premain and start run the shared UnattendedStarterUtil step before delegating. For delegates
 * that are not modern starters, start picks a coroutine context that matches the modality they
 * require. External command lines are cleaned the same way before they are processed.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.ide.CommandLineProcessor
import com.intellij.ide.findStarter
import com.intellij.idea.IdeStarter
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.asContextElement
import com.jetbrains.rdserver.ports.PortDefaults
import com.jetbrains.rdserver.ports.PortSelector
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class UnattendedHostUniversalStarter : ModernApplicationStarter() {
    // Skips the command name and removes the remote development options
    private fun getCleanedArguments(args: List<String>) = UnattendedStarterUtil.stripRemoteDevArguments(args.drop(1)).toList()

    /**
     * An empty list, or a name that findStarter does not resolve, falls back to a new IdeStarter.
     */
    private fun getDelegateStarter(args: List<String>) = args.getOrNull(0)?.let { findStarter(it) } ?: IdeStarter()

    open val defaultPort: PortSelector = PortDefaults.DEFAULT

    private var isHeadless: Boolean = false

    override fun premain(args: List<String>) {
        UnattendedStarterUtil.premain()

        getCleanedArguments(args).also {
            getDelegateStarter(it).premain(it)
        }
    }

    open suspend fun beforeDelegatingInStart(args: List<String>) {}

    override suspend fun start(args: List<String>) {
        // This receives the arguments after the command name with the remote development options
        // still in them, unlike the delegate.
        UnattendedStarterUtil.start(defaultPort, args.drop(1))

        getCleanedArguments(args).let {
            // Subclasses can hook in here with the cleaned arguments before the delegate is looked
            // up.
            beforeDelegatingInStart(it)
            val delegate = getDelegateStarter(it)
            if (delegate is ModernApplicationStarter) {
                delegate.start(it)
            } else {
                // ANY_MODALITY runs main on the EDT under any modality, NOT_IN_EDT keeps the
                // caller's context, and every other value runs it on the EDT.
                val coroutineDispatcher: CoroutineContext = when (delegate.requiredModality) {
                    ApplicationStarter.ANY_MODALITY -> Dispatchers.EDT.plus(ModalityState.any().asContextElement())
                    ApplicationStarter.NOT_IN_EDT -> EmptyCoroutineContext
                    else -> Dispatchers.EDT
                }
                withContext(coroutineDispatcher) {
                    delegate.main(it)
                }
            }
        }
    }

    override fun isHeadless() = isHeadless

    override fun canProcessExternalCommandLine() = true

    override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
        val cleanedArguments = getCleanedArguments(args)
        // Suspends until the processor's future completes and returns its result.
        return CommandLineProcessor.processExternalCommandLine(cleanedArguments, currentDirectory).future.await()
    }
}
