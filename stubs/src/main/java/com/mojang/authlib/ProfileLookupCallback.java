// Plain stand-in for authlib, written for this project; not the real library.
package com.mojang.authlib;

import java.util.UUID;

/** Told the answer for each name a repository was asked about. */
public interface ProfileLookupCallback {
    void onProfileLookupSucceeded(String name, UUID id);

    void onProfileLookupFailed(String name, Exception exception);
}
