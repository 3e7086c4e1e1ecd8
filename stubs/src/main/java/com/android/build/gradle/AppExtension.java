// Stand-in for the Android Gradle Plugin: the "android" extension with its signing configs and product flavors.
package com.android.build.gradle;

import org.gradle.api.Action;
import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.Project;

/**
 * Unlike the Android plugin's extension, this stub lacks build types, default config and SDK
 * settings.
 */
public class AppExtension {

    private final NamedDomainObjectContainer<SigningConfig> signingConfigs;
    private final NamedDomainObjectContainer<ProductFlavor> productFlavors;

    public AppExtension(Project project) {
        signingConfigs = project.container(SigningConfig.class);
        productFlavors = project.container(ProductFlavor.class);
    }

    public NamedDomainObjectContainer<SigningConfig> getSigningConfigs() {
        return signingConfigs;
    }

    public NamedDomainObjectContainer<ProductFlavor> getProductFlavors() {
        return productFlavors;
    }

    public void productFlavors(Action<? super NamedDomainObjectContainer<ProductFlavor>> action) {
        action.execute(productFlavors);
    }
}
