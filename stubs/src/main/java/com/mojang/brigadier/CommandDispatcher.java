// Plain stand-in for the library (Brigadier), written for this project.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** Keeps the registered command trees and runs a command line against them word by word. */
public class CommandDispatcher<S> {

    private final Map<String, LiteralArgumentBuilder<S>> roots = new HashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // A second root of the same name replaces the first here; Brigadier merges the two trees.
        roots.put(command.getName(), command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = roots.get(words[0]);
        for (int i = 1; node != null && i < words.length; i++) {
            node = node.match(words[i], arguments);
        }
        if (node == null) {
            throw new SimpleCommandExceptionType(() -> "Unknown or incomplete command: " + input).create();
        }
        if (node.getCommand() == null) {
            throw new SimpleCommandExceptionType(() -> "Incomplete command: " + input).create();
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
