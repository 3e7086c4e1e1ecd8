/*
 * Exercises the plugin with id com.melbetra.servicesplugin through Gradle's ProjectBuilder, each
 * test in its own temporary project folder that may hold a version.properties file. The project
 * helper applies com.android.application before the plugin, and the tests then reach the mangrove
 * and android extensions by name. Tasks are run by calling their actions directly, and results are
 * checked by reading version.properties back from disk. Signing tests write keystore.json into the
 * shared temporary root, one level above every project folder, and call configureSigning
 * themselves.
 */
package com.melbetra.servicesplugin

import com.android.build.gradle.AppExtension
import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.util.Properties

class MangroveServicesPluginTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Code 7 and version 1.4.2, the starting point that every version test compares against.
     */
    private val version142 = "code=7\nmajor=1\nminor=4\npatch=2\n"

    /**
     * Each call needs a distinct name, because TemporaryFolder.newFolder throws when the folder
     * already exists; a null versionProperties leaves the folder without version.properties.
     */
    private fun project(name: String = "app", versionProperties: String? = version142): Project {
        val dir = folder.newFolder(name)
        versionProperties?.let { File(dir, "version.properties").writeText(it) }
        return ProjectBuilder.builder().withProjectDir(dir).build().also {
            it.pluginManager.apply("com.android.application")
            it.pluginManager.apply("com.melbetra.servicesplugin")
        }
    }

    /**
     * Runs the task's actions in order on the task itself, with no dependencies, up-to-date checks
     * or onlyIf conditions.
     */
    private fun Project.runTask(name: String) = tasks.getByName(name).let { task -> task.actions.forEach { it.execute(task) } }

    /**
     * Reads the file afresh, so it sees what a task wrote rather than the values the extension
     * loaded when the plugin was applied.
     */
    private fun Project.readVersion() = Properties().apply { file("version.properties").inputStream().use { load(it) } }

    private fun Project.mangrove() = extensions.getByName("mangrove") as MangroveServicesPluginExtension

    private fun Project.android() = extensions.getByName("android") as AppExtension

    @Test
    fun applyingReadsVersionPropertiesAndAddsTasks() {
        val project = project()
        assertEquals(7, project.mangrove().versionCode)
        assertEquals("1.4.2", project.mangrove().versionName)
        for (name in listOf("incrementVersionCode", "incrementMajorVersion", "incrementMinorVersion", "incrementPatchVersion")) {
            assertEquals("mangroveServices", project.tasks.getByName(name).group)
        }

        // With no version.properties the extension falls back to code 1 and name 1.0.0.
        val withoutFile = project("other", null)
        assertEquals(1, withoutFile.mangrove().versionCode)
        assertEquals("1.0.0", withoutFile.mangrove().versionName)

        // A malformed escape fails the load; the file must not be left open.
        assertThrows(Exception::class.java) { project("malformed", "code=\\u12zz\n") }
        // The check lists this JVM's open descriptors under /proc/self/fd, so it works only on
        // Linux; a descriptor still resolving to the file would mean the stream stayed open.
        val malformed = File(folder.root, "malformed/version.properties").canonicalPath
        assertFalse(File("/proc/self/fd").listFiles().any { it.canonicalPath == malformed })
    }

    @Test
    fun incrementVersionCodeRewritesTheFile() {
        val project = project()
        project.runTask("incrementVersionCode")
        assertEquals("8", project.readVersion()["code"])

        // Without a version file the task must not create one.
        val withoutFile = project("other", null)
        withoutFile.runTask("incrementVersionCode")
        assertFalse(withoutFile.file("version.properties").exists())
    }

    @Test
    fun incrementVersionNameTasksRaiseOnePartAndResetTheLowerOnes() {
        val project = project()
        // Raising one part zeroes every part below it, so minor turns 1.4.2 into 1.5.0, and no
        // task changes the code.
        for ((task, expected) in listOf("incrementMajorVersion" to "2.0.0", "incrementMinorVersion" to "1.5.0", "incrementPatchVersion" to "1.4.3")) {
            // Each task rewrites the file, so it is reset to 1.4.2 or the cases would build on one
            // another.
            project.file("version.properties").writeText(version142)
            project.runTask(task)
            val version = project.readVersion()
            assertEquals(expected, "${version["major"]}.${version["minor"]}.${version["patch"]}")
            assertEquals("7", version["code"])
        }
    }

    @Test
    fun configureSigningGivesExistingFlavorsTheirSigningConfigs() {
        val project = project()
        val free = project.android().productFlavors.create("free")
        val paid = project.android().productFlavors.create("paid")
        // The premium entry names no existing flavor and must not create one, which the final
        // check on flavor names confirms.
        File(folder.root, "keystore.json").writeText(
            """{"free": {"configName": "release", "storeFile": "keys/release.jks", "storePassword": "sp", "keyAlias": "alias", "keyPassword": "kp"},
               "premium": {"configName": "premium", "storeFile": "premium.jks", "storePassword": "p", "keyAlias": "p", "keyPassword": "p"}}"""
        )
        project.mangrove().configureSigning(project)

        val config = free.signingConfig
        assertEquals("release", config.name)
        // A relative storeFile is resolved against the project directory, not the folder holding
        // keystore.json.
        assertEquals(File(project.projectDir, "keys/release.jks"), config.storeFile)
        assertEquals(listOf("sp", "alias", "kp"), listOf(config.storePassword, config.keyAlias, config.keyPassword))
        // A flavor without a keystore entry keeps a null signing config.
        assertNull(paid.signingConfig)
        assertEquals(setOf("free", "paid"), project.android().productFlavors.names)
    }

    @Test
    fun configureSigningWithoutKeystoreOrWithIncompleteEntrySignsNothing() {
        val project = project()
        val free = project.android().productFlavors.create("free")
        // No keystore.json exists in the root yet.
        project.mangrove().configureSigning(project)
        assertNull(free.signingConfig)

        // An entry lacking passwords and alias counts as incomplete and assigns nothing.
        File(folder.root, "keystore.json").writeText("""{"free": {"configName": "release", "storeFile": "release.jks"}}""")
        project.mangrove().configureSigning(project)
        assertNull(free.signingConfig)
    }
}
