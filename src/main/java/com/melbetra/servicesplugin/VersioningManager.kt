/*
 * Keeps the app version in version.properties in the project directory under the keys code, major,
 * minor and patch. Every read loads the file again and fills absent keys with defaults, so a
 * missing file yields code 1 and name 1.0.0. The increment methods read the properties, change the
 * numbers and write the whole set back, but write nothing when the file is missing.
 */
package com.melbetra.servicesplugin

import org.gradle.api.Project
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Collections
import java.util.Enumeration
import java.util.Properties
import java.util.TreeSet

object VersioningManager {

    /**
     * Returns null after logging an error when the file is absent; callers then skip reading or
     * writing.
     */
    private fun getVersionFile(project: Project): File? {
        val versionPropertiesFile = project.file("version.properties")
        return if (versionPropertiesFile.exists()) {
            versionPropertiesFile
        } else {
            MangroveServicesPlugin.log("ERROR! version properties file '" + versionPropertiesFile.absolutePath + "' not found!")
            null
        }
    }

    fun putVersionPropertiesToExtension(project: Project) {
        MangroveServicesPluginExtension.versionCode = readVersionCode(project)
        MangroveServicesPluginExtension.versionName = readVersionName(project)
        MangroveServicesPlugin.log("mangrove.versionCode = " + MangroveServicesPluginExtension.versionCode)
        MangroveServicesPlugin.log("mangrove.versionName = " + MangroveServicesPluginExtension.versionName)
    }

    private fun readVersionProperties(project: Project): Properties {
        // keys() on this instance lists the entries in sorted order, for example code, major,
        // minor, patch.
        val version = object : Properties() {

            // enumerates the keys in sorted order
            override fun keys(): Enumeration<Any> {
                return Collections.enumeration(TreeSet(Collections.list<Any>(super.keys())))
            }

        }
        getVersionFile(project)?.let {
            FileInputStream(it).use { stream ->
                version.load(stream)
            }
        }
        // Only absent keys get defaults; a present but non-numeric value is kept and makes the
        // later parseInt throw NumberFormatException.
        version["code"] = version["code"] ?: "1"
        version["major"] = version["major"] ?: "1"
        version["minor"] = version["minor"] ?: "0"
        version["patch"] = version["patch"] ?: "0"
        return version
    }

    private fun readVersionCode(project: Project): Int {
        val version = readVersionProperties(project)
        return Integer.parseInt(version["code"] as String)
    }

    private fun readVersionName(project: Project): String {
        val version = readVersionProperties(project)
        // For major=2, minor=3 and no patch key this yields "2.3.0".
        return "${version["major"]}.${version["minor"]}.${version["patch"]}"
    }

    fun incrementVersionCode(project: Project) {
        val version = readVersionProperties(project)
        var code = Integer.parseInt(version["code"] as String)
        // For code=41 this stores "42".
        version["code"] = (++code).toString()
        getVersionFile(project)?.let {
            FileOutputStream(it).use { fos ->
                version.store(fos, null)
            }
            MangroveServicesPlugin.log("incremented version code to $code")
        }
    }

    /**
     * Any type other than major, minor or patch matches no branch, so the numbers stay the same
     * while the file is still rewritten and the log line printed.
     */
    fun incrementVersionName(project: Project, type: String = "patch") {
        val version = readVersionProperties(project)
        var major = Integer.parseInt(version["major"] as String)
        var minor = Integer.parseInt(version["minor"] as String)
        var patch = Integer.parseInt(version["patch"] as String)
        // Starting from 1.4.7: major gives 2.0.0, minor gives 1.5.0, patch gives 1.4.8.
        when (type) {
            "major" -> {
                major++
                minor = 0
                patch = 0
            }
            "minor" -> {
                minor++
                patch = 0
            }
            "patch" -> {
                patch++
            }
        }
        version["major"] = major.toString()
        version["minor"] = minor.toString()
        version["patch"] = patch.toString()
        val newVersionName = "$major.$minor.$patch"
        getVersionFile(project)?.let {
            // Opening the output stream truncates the file; store then writes every loaded key,
            // including any not handled here.
            FileOutputStream(it).use { fos ->
                version.store(fos, null)
            }
            MangroveServicesPlugin.log("incremented version name to $newVersionName")
        }
    }

}
