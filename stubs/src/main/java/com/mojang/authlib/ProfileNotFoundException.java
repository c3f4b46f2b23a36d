// Plain stand-in for authlib, written for this project; not the real library.
package com.mojang.authlib;

/** The name has no account. */
public class ProfileNotFoundException extends Exception {
    public ProfileNotFoundException(String message) {
        super(message);
    }
}
