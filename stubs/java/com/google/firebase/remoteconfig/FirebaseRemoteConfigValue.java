// Stand-in for Firebase Remote Config, used because the real SDK and the Firebase service can't be
// had or run here.
package com.google.firebase.remoteconfig;

/** One parameter value; unset or unparsable values read as 0, "" and false. */
public interface FirebaseRemoteConfigValue {
    long asLong();

    String asString();

    boolean asBoolean();
}
