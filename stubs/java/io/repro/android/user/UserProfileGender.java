package io.repro.android.user;

/**
 * Stand-in for io.repro.android.user.UserProfileGender of the Repro Android SDK (not served by a
 * public Maven repository). Written from the app's callers: the genders the page can send.
 */
public enum UserProfileGender {
    MALE,
    FEMALE,
    OTHER
}
