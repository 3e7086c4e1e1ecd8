// Stand-in for the Android Gradle Plugin: a signing config holds its values and signs nothing.
package com.android.build.gradle;

import java.io.File;

/**
 * Unlike the Android plugin's signing config, this stub has no store type or signing-scheme
 * settings.
 */
public class SigningConfig {

    private final String name;
    private File storeFile;
    private String storePassword;
    private String keyAlias;
    private String keyPassword;

    public SigningConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public File getStoreFile() {
        return storeFile;
    }

    public void setStoreFile(File storeFile) {
        this.storeFile = storeFile;
    }

    public String getStorePassword() {
        return storePassword;
    }

    public void setStorePassword(String storePassword) {
        this.storePassword = storePassword;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    public String getKeyPassword() {
        return keyPassword;
    }

    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
    }
}
