// Plain stand-in for Brigadier, written for this project; not the real library.
package com.mojang.brigadier;

/** A text an error carries. */
public interface Message {
    String getString();
}
