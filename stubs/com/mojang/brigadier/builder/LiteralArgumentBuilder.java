// Stand-in for Brigadier's LiteralArgumentBuilder (com.mojang.brigadier.builder): a node matched by its own word.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.CommandNode;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    /**
     * Brigadier returns a LiteralCommandNode; here a null type marks literals.
     */
    @Override
    public CommandNode<S> build() {
        return build(literal, null);
    }
}
