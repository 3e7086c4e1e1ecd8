/*
 * Reads signing settings from keystore.json in the parent of the project directory and applies
 * them to the Android extension. Each top-level key names a product flavor and maps to an object
 * with five string fields, which become a SigningProperties passed to applySigningConfig. A
 * missing file, or any failure while parsing or casting, only logs a warning and the build
 * continues; entries applied before a failure stay in place.
 */
package com.melbetra.servicesplugin

import org.gradle.api.Project
import org.json.simple.JSONObject
import org.json.simple.parser.JSONParser
import java.io.FileInputStream
import java.io.InputStreamReader

object SigningManager {

    fun configureCodeSigning(project: Project) {
        val propertiesFile = project.file("../keystore.json")
        if (propertiesFile.exists()) {
            val stream = FileInputStream(propertiesFile)
            try {
                // Expected shape, for example: {"free": {"configName": "freeRelease", "storeFile":
                // "release.jks", "storePassword": "...", "keyAlias": "...", "keyPassword":
                // "..."}}.
                val propertiesJson = JSONParser().parse(InputStreamReader(stream)) as JSONObject
                for (flavor in propertiesJson.keys) {
                    flavor as String
                    propertiesJson[flavor].let { configJson ->
                        configJson as JSONObject
                        // A missing or non-string field makes its cast throw, which ends the loop
                        // and skips all remaining flavors.
                        val configName = configJson["configName"] as String
                        val storeFile = configJson["storeFile"] as String
                        val storePassword = configJson["storePassword"] as String
                        val keyAlias = configJson["keyAlias"] as String
                        val keyPassword = configJson["keyPassword"] as String
                        applySigningConfig(
                            project, flavor,
                            SigningProperties(
                                configName = configName,
                                storeFile = storeFile,
                                storePassword = storePassword,
                                keyAlias = keyAlias,
                                keyPassword = keyPassword
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                MangroveServicesPlugin.log("WARNING! Reading the keystore failed. Release APK will NOT be signed!")
            } finally {
                // Closing the underlying stream here also covers the failure path.
                stream.close()
            }
        } else {
            MangroveServicesPlugin.log("WARNING! Keystore file '" + propertiesFile.absolutePath + "' not found! Release APK will NOT be signed!")
        }
    }

    private fun applySigningConfig(project: Project, flavor: String, propertiesFromConfigFile: SigningProperties) {
        val extension = MangroveServicesPlugin.getAndroidExtension(project)
        // maybeCreate returns an existing config with that name, so flavors sharing a configName
        // share one config and the later entry's values win.
        val signingConfig = extension.signingConfigs.maybeCreate(propertiesFromConfigFile.configName)
        signingConfig.storeFile = project.file(propertiesFromConfigFile.storeFile)
        signingConfig.storePassword = propertiesFromConfigFile.storePassword
        signingConfig.keyAlias = propertiesFromConfigFile.keyAlias
        signingConfig.keyPassword = propertiesFromConfigFile.keyPassword
        // For an unknown flavor the signing config has still been created or updated above; only
        // the attachment to a flavor is skipped.
        extension.productFlavors.findByName(flavor)?.let { productFlavor ->
            productFlavor.signingConfig = signingConfig
            MangroveServicesPlugin.log("signing config \"" + propertiesFromConfigFile.configName + "\" added to flavor \"" + flavor + '"')
        } ?: MangroveServicesPlugin.log("ERROR! cannot add signing config to a non-existing flavor: \"$flavor\"!")
    }

    class SigningProperties(val configName: String, val storeFile: String, val storePassword: String, val keyAlias: String, val keyPassword: String)

}
