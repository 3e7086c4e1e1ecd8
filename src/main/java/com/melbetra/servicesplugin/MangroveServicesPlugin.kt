/*
 * When applied to a project, the plugin logs the greeting, exposes the
 * MangroveServicesPluginExtension object as the "mangrove" extension, loads the current version
 * from version.properties into it and registers four tasks that rewrite that file. The version
 * values are copied into the extension only during apply, so the increment tasks change the file
 * but not the extension values already set for this build.
 */
package com.melbetra.servicesplugin

import com.android.build.gradle.AppExtension
import org.gradle.api.Plugin
import org.gradle.api.Project

class MangroveServicesPlugin : Plugin<Project> {

    companion object {
        private const val TASK_GROUP = "mangroveServices"

        /**
         * Throws if the project has no "android" extension, and the cast fails unless that
         * extension is an AppExtension.
         */
        fun getAndroidExtension(project: Project): AppExtension = project.extensions.getByName("android") as AppExtension

        fun log(message: String) = println("Mangrove services plugin - $message")
    }

    override fun apply(project: Project) {
        log(MangroveServicesPluginExtension.customGreeting)
        project.extensions.add("mangrove", MangroveServicesPluginExtension)
        VersioningManager.putVersionPropertiesToExtension(project)
        configureTasks(project)
    }


    private fun configureTasks(project: Project) {

        project.task("incrementVersionCode").apply {
            doLast { VersioningManager.incrementVersionCode(project) }
            group = TASK_GROUP
        }

        project.task("incrementMajorVersion").apply {
            doLast { VersioningManager.incrementVersionName(project, "major") }
            group = TASK_GROUP
        }

        project.task("incrementMinorVersion").apply {
            doLast { VersioningManager.incrementVersionName(project, "minor") }
            group = TASK_GROUP
        }

        project.task("incrementPatchVersion").apply {
            doLast { VersioningManager.incrementVersionName(project, "patch") }
            group = TASK_GROUP
        }

    }

}
