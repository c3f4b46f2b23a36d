// Plain stand-in for Brigadier, written for this project; not the real library.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.lang.invoke.MethodType;
import java.util.Map;

/** What a command sees when it runs: its source, the line and the parsed arguments. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, ParsedArgument<S, ?>> arguments;
    private final Command<S> command;
    private final CommandContext<S> child;

    public CommandContext(S source, String input, Map<String, ParsedArgument<S, ?>> arguments, Command<S> command,
                          CommandContext<S> child) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.command = command;
        this.child = child;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public Command<S> getCommand() {
        return command;
    }

    /** The context a redirect continued in, or null. */
    public CommandContext<S> getChild() {
        return child;
    }

    /** The value parsed for argument {@code name}; int.class and Integer.class are the same here. */
    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<S, ?> arg = arguments.get(name);
        if (arg == null) throw new IllegalArgumentException("No argument named '" + name + "' in this command");
        Object value = arg.result();
        @SuppressWarnings("unchecked")
        Class<V> boxed = (Class<V>) MethodType.methodType(clazz).wrap().returnType();
        if (!boxed.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is " + value.getClass().getSimpleName()
                    + ", not " + clazz.getSimpleName());
        }
        return boxed.cast(value);
    }
}
