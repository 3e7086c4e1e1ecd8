package com.melbetra.servicesplugin

import org.gradle.api.Project

object MangroveServicesPluginExtension {

    var customGreeting = "Well hello there ;)"
    /**
     * Defaults only; overwritten from version.properties when the plugin is applied.
     */
    var versionCode = 1
    var versionName = "1.0.0"

    /**
     * Sets the code signing configs for the App's flavors from the file ../keystore.json,
     * relative to the project directory.
     *
     * Without this file the release APK will not be signed.
     */
    fun configureSigning(project: Project) {
        SigningManager.configureCodeSigning(project)
    }

}
