// Stand-in for Firebase Remote Config's settings: only the developer-mode flag (off by default).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private final boolean developerModeEnabled;

    /**
     * Package-private here, so apps cannot make settings themselves; the real class is built with
     * FirebaseRemoteConfigSettings.Builder.
     */
    FirebaseRemoteConfigSettings(boolean developerModeEnabled) {
        this.developerModeEnabled = developerModeEnabled;
    }

    public boolean isDeveloperModeEnabled() {
        return developerModeEnabled;
    }
}
