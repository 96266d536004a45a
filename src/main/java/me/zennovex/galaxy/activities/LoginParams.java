/*
 * Holds the login launch choice: the requested account id, or null, and whether auto-login is
 * allowed.
 */
package me.zennovex.galaxy.activities;

final class LoginParams {
    public String id;

    public boolean allowAutoLogin;

    public LoginParams(String id, boolean allowAutoLogin) {
        super();

        this.id = id;
        this.allowAutoLogin = allowAutoLogin;
    }
}
