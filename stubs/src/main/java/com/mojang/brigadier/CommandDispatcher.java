// Plain stand-in for Brigadier, written for this project; not the real library.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** Holds the command tree; parses lines against it, runs them, and completes them. */
public class CommandDispatcher<S> {
    public static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
    public static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    public static final SimpleCommandExceptionType EXPECTED_SEPARATOR =
            new SimpleCommandExceptionType(new LiteralMessage("Expected a space to end one argument"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader reader, S source) {
        return parseFrom(root, reader, new CommandContextBuilder<>(source, root, reader.getCursor()));
    }

    /** Tries each child that may follow here and keeps the attempt that got furthest. */
    private ParseResults<S> parseFrom(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> sofar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> tries = new ArrayList<>();
        for (CommandNode<S> child : node.candidates(reader)) {
            if (!child.canUse(sofar.getSource())) continue;
            CommandContextBuilder<S> ctx = sofar.copy();
            StringReader r = new StringReader(reader);
            try {
                child.parse(r, ctx);
                if (r.canRead() && r.peek() != ' ') throw EXPECTED_SEPARATOR.createWithContext(r);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            ctx.withCommand(child.getCommand());
            CommandNode<S> next = child.getRedirect();
            // The redirect target parses with the same source; unlike Brigadier, no redirect
            // modifier or fork is recorded, so the source never changes on the way.
            if (next != null && r.canRead(1)) {
                // A redirect continues in a child context rooted at the target.
                r.skip();
                ParseResults<S> rest = parseFrom(next, r, new CommandContextBuilder<>(ctx.getSource(), next, r.getCursor()));
                ctx.withChild(rest.getContext());
                tries.add(new ParseResults<>(ctx, rest.getReader(), rest.getExceptions()));
            } else if (next == null && r.canRead(2)) {
                r.skip();
                tries.add(parseFrom(child, r, ctx));
            } else {
                tries.add(new ParseResults<>(ctx, r, Map.of()));
            }
        }
        if (tries.isEmpty()) return new ParseResults<>(sofar, reader, errors);
        // Best: read to the end, then without errors, then furthest.
        tries.sort(Comparator.<ParseResults<S>, Boolean>comparing(p -> p.getReader().canRead())
                .thenComparing(p -> !p.getExceptions().isEmpty())
                .thenComparing(p -> -p.getReader().getCursor()));
        return tries.get(0);
    }

    public int execute(String command, S source) throws CommandSyntaxException {
        return execute(parse(command, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        ImmutableStringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            throw (parse.getContext().getNodes().isEmpty() ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT)
                    .createWithContext(reader);
        }
        CommandContext<S> ctx = parse.getContext().build(reader.getString());
        while (ctx.getChild() != null) ctx = ctx.getChild();
        if (ctx.getCommand() == null) throw UNKNOWN_COMMAND.createWithContext(reader);
        return ctx.getCommand().run(ctx);
    }

    /** Completions for the word at the end of the parsed line, gathered off the caller's thread. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        // Unlike Brigadier, which builds the suggestion futures on the caller's thread, this stub
        // gathers them in supplyAsync on the common pool, and it has no overload taking a cursor.
        return CompletableFuture.supplyAsync(() -> {
            CommandContextBuilder<S> ctx = parse.getContext();
            while (ctx.getChild() != null) ctx = ctx.getChild();
            List<ParsedCommandNode<S>> nodes = ctx.getNodes();
            CommandNode<S> parent = ctx.getRootNode();
            int start = ctx.getRange().getStart();
            if (!nodes.isEmpty()) {
                ParsedCommandNode<S> last = nodes.get(nodes.size() - 1);
                if (last.getRange().getEnd() < input.length()) {
                    // Text follows the last node: complete what may come after it.
                    parent = last.getNode().getRedirect() != null ? last.getNode().getRedirect() : last.getNode();
                    start = last.getRange().getEnd() + 1;
                } else {
                    // The line ends on the last node: complete that word itself.
                    if (nodes.size() > 1) parent = nodes.get(nodes.size() - 2).getNode();
                    start = last.getRange().getStart();
                }
            }
            CommandContext<S> built = ctx.build(input);
            List<CompletableFuture<Suggestions>> parts = new ArrayList<>();
            for (CommandNode<S> child : parent.getChildren()) {
                if (!child.canUse(ctx.getSource())) continue;
                try {
                    parts.add(child.listSuggestions(built, new SuggestionsBuilder(input, Math.min(start, input.length()))));
                } catch (CommandSyntaxException e) {
                    // A provider that cannot answer adds nothing.
                }
            }
            return parts;
        }).thenCompose(parts -> CompletableFuture.allOf(parts.toArray(new CompletableFuture[0]))
                .thenApply(v -> Suggestions.merge(input, parts.stream().map(CompletableFuture::join).toList())));
    }
}
