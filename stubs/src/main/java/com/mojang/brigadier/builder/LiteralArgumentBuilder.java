// Plain stand-in for the library (Brigadier), written for this project.
package com.mojang.brigadier.builder;

import java.util.Map;

/**
 * Has no build(), unlike Brigadier, where build() makes a LiteralCommandNode.
 */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {

    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public String getName() {
        return literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    protected boolean accepts(String word, Map<String, Object> arguments) {
        return literal.equals(word);
    }
}
