// Plain stand-in for the loader (NeoForge), written for this project.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class LevelTickEvent extends Event {

    private final Level level;
    private final boolean hasTime;

    protected LevelTickEvent(Level level, boolean hasTime) {
        this.level = level;
        this.hasTime = hasTime;
    }

    public Level getLevel() {
        return level;
    }

    /** Whether the server has time left in this tick for optional work. */
    public boolean hasTime() {
        return hasTime;
    }

    /** Posted for each level before it ticks. */
    public static class Pre extends LevelTickEvent {

        public Pre(Level level, boolean hasTime) {
            super(level, hasTime);
        }
    }
}
