// Plain stand-in for Brigadier, written for this project; not the real library.
package com.mojang.brigadier.exceptions;

/** Marks the kind of a command error. */
public interface CommandExceptionType {
}
