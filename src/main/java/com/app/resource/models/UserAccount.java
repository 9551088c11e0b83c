/*
 * Plain holder with public fields; both constructors leave id at 0, so an account not yet read
 * back from the database has id 0.
 */
package com.app.resource.models;

/**
 * A linked cloud account as the managers report it and CloudUserDb stores it. type is one of
 * GOOGLE_DRIVE, DROPBOX, ONE_DRIVE or BOX; account is the e-mail or login. id is the database row
 * id and is set only on accounts read back by CloudUserDb.getAllAccounts.
 */
public class UserAccount {
    public int id;
    public String type;
    public String name;
    public String account;

    public UserAccount() {
    }

    public UserAccount(String type, String name, String account) {
        this.type = type;
        this.name = name;
        this.account = account;
    }
}
