// Plain stand-in for authlib, written for this project; not the real library.
package com.mojang.authlib;

import com.mojang.authlib.properties.PropertyMap;

import java.util.UUID;

/** A player's account identity: id, name and properties such as the skin textures. */
public record GameProfile(UUID id, String name, PropertyMap properties) {
    public GameProfile(UUID id, String name) {
        this(id, name, new PropertyMap());
    }
}
