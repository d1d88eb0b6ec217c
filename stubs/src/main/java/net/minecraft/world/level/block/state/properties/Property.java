// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.world.level.block.state.properties;

import java.util.function.Function;

/** A named value of a block state, such as a lamp being lit. */
public class Property<T> {

    private final String name;
    private final T defaultValue;
    private final Function<String, T> parser;

    public Property(String name, T defaultValue, Function<String, T> parser) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.parser = parser;
    }

    public String getName() {
        return name;
    }

    public T getDefault() {
        return defaultValue;
    }

    public T parse(String value) {
        return parser.apply(value);
    }
}
