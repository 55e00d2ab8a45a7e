/*
 * Immutable pair of a user id and a display name, both fixed by the constructor and only read
 * afterwards; null is kept as given.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.Entity;

/**
 * A user whose records are saved for the offline screens.
 */
public class UserInfo {

    private final String userId;
    private final String name;

    public UserInfo(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
