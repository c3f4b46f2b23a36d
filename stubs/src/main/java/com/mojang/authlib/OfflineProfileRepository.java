// Plain stand-in for authlib, written for this project; not the real library.
package com.mojang.authlib;

/**
 * The account service here: there is no sign-in service to ask, so every name is answered as
 * having no account, and callers fall back to offline ids.
 */
public class OfflineProfileRepository implements GameProfileRepository {
    @Override
    public void findProfilesByNames(String[] names, ProfileLookupCallback callback) {
        for (String name : names) {
            callback.onProfileLookupFailed(name, new ProfileNotFoundException("No account for " + name + " (offline)"));
        }
    }
}
