// Plain stand-in for authlib, written for this project; not the real library.
package com.mojang.authlib.properties;

/** One named profile property, signed or not. */
public record Property(String name, String value, String signature) {
    public Property(String name, String value) {
        this(name, value, null);
    }
}
