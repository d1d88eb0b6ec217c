// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.world.item;

public class ItemStack {

    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean is(Item item) {
        return this.item == item;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    /**
     * Clamps at zero; the game's shrink can leave a negative count.
     */
    public void shrink(int amount) {
        count = Math.max(0, count - amount);
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
