package app.data;

/**
 * A saved account (APP_USERS row): id, nick, password, picture and the last state shown for it.
 */
public final class AppUser {
    public String id;
    public String name;
    public String password;
    public String pic;
    public String state;

    /**
     * Leaves every field null, to be filled from a stored row.
     */
    public AppUser() {
    }

    /**
     * state stays null until it is set separately.
     */
    public AppUser(String id, String name, String password, String pic) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.pic = pic;
    }
}
