// Stand-in for Brigadier's CommandDispatcher: only what the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> literals = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        literals.put(command.getLiteral(), command);
    }

    // Runs one command line for a source; a command the source may not use counts as unknown.
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        LiteralArgumentBuilder<S> node = literals.get(words[0]);
        if (node == null || !node.getRequirement().test(source) || node.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        // Any argument is refused. Brigadier would parse child nodes instead.
        if (words.length > 1) throw new CommandSyntaxException("Incorrect argument for command: " + input);
        return node.getCommand().run(new CommandContext<>(source));
    }
}
