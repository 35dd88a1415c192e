package FenvoZa;

/** The users that the system tables User and db list. */
public class UserCatalog {
    private final String[] users;

    public UserCatalog(String... users) {
        this.users = users;
    }

    public String[] getUsers() {
        return users;
    }
}
