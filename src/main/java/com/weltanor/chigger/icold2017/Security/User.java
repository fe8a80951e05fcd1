/*
 * Keeps the signed-in user's id, password and first-start value in one shared instance reached
 * through getInstance. It also counts forgotten-password requests, allowing them until the counter
 * is reset.
 */
package com.weltanor.chigger.icold2017.Security;

public class User {
    private static User instance = new User();
    private int id, firstStart, forgotPassCounter = 0;
    private String password;

    private User() {
    }

    public static User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * True while fewer than four increments have happened since the last reset; after four calls
     * to incrementForgotPassCounter the counter is 4 and this returns false.
     */
    public boolean allowForgotPassword() {
        return forgotPassCounter < 4;
    }

    public void incrementForgotPassCounter() {
        this.forgotPassCounter++;
    }

    public void resetForgotPassCounter() {
        this.forgotPassCounter = 0;
    }

    public int getFirstStart() {
        return firstStart;
    }

    public void setFirstStart(int firstStart) {
        this.firstStart = firstStart;
    }
}
