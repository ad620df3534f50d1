package app.dao;

import com.dratalor.syrotix.model.User;

/**
 * Access to the single stored user: a login replaces the row, so the table holds at most one.
 */
public abstract class UserDao {

    public abstract User getUser();

    public abstract void deleteAll();

    public abstract long insertUser(final User user);

    /**
     * Number of stored users: 1 while logged in, 0 after a logout or before the first login.
     */
    public abstract int count();

    public abstract int updateUser(final String id, final String userName, final String emailId,
                                   final int isEmailVerified, final String countryCode, final String phone);

    // Clears the table, then stores the given user, so the new login is the only row.
    public long resetAndInsert(final User user) {
        deleteAll();
        return insertUser(user);
    }
}
