// Plain stand-in for the library (Brigadier), written for this project.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Parses one word of the command line. */
    T parse(String word) throws CommandSyntaxException;
}
