// Stand-in for the Android Gradle Plugin: a product flavor with its name and signing config.
package com.android.build.gradle;

public class ProductFlavor {

    private final String name;
    private SigningConfig signingConfig;

    public ProductFlavor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public SigningConfig getSigningConfig() {
        return signingConfig;
    }

    public void setSigningConfig(SigningConfig signingConfig) {
        this.signingConfig = signingConfig;
    }
}
