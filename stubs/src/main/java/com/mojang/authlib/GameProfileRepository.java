// Plain stand-in for authlib, written for this project; not the real library.
package com.mojang.authlib;

/** Looks up account ids by player name. */
public interface GameProfileRepository {
    void findProfilesByNames(String[] names, ProfileLookupCallback callback);
}
