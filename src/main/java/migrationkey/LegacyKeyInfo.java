/*
 * In LegacyPreferences' maps, OLD_KEY holds a String and TYPE holds a Class.
 */
package migrationkey;

/**
 * The facts kept for a preference key of an earlier app version: its name and its stored type.
 */
public enum LegacyKeyInfo {
    OLD_KEY,
    TYPE
}
