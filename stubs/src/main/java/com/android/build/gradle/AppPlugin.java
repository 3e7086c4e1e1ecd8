// Stand-in for the Android Gradle Plugin: registers the "android" extension and nothing else.
package com.android.build.gradle;

import org.gradle.api.Plugin;
import org.gradle.api.Project;

public class AppPlugin implements Plugin<Project> {

    @Override
    public void apply(Project project) {
        project.getExtensions().create("android", AppExtension.class, project);
    }
}
