// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.nbt;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.LiteralMessage;

/** Reads back the text CompoundTag.toString writes. */
public final class TagParser {
    private TagParser() {
    }

    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        try {
            return CompoundTag.fromJson(JsonParser.parseString(text).getAsJsonObject());
        } catch (JsonParseException | IllegalStateException e) {
            throw new SimpleCommandExceptionType(new LiteralMessage("Invalid tag: " + e.getMessage())).create();
        }
    }
}
