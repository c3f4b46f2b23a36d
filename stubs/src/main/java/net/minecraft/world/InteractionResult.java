// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world;

/** What an interaction did: succeeded (and how the arm swings), failed, or passed to the next try. */
public sealed interface InteractionResult {
    Success SUCCESS = new Success(SwingSource.CLIENT);
    Success SUCCESS_SERVER = new Success(SwingSource.SERVER);
    Success CONSUME = new Success(SwingSource.NONE);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();

    default boolean consumesAction() {
        return false;
    }

    record Success(SwingSource swingSource) implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    record Fail() implements InteractionResult {
    }

    record Pass() implements InteractionResult {
    }

    enum SwingSource {
        NONE, CLIENT, SERVER
    }
}
