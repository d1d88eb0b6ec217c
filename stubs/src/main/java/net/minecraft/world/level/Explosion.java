// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.world.level;

public class Explosion {

    private final float radius;

    public Explosion(float radius) {
        this.radius = radius;
    }

    public float radius() {
        return radius;
    }
}
