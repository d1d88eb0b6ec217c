package com.cynolor;

import com.cynolor.config.ReinforcementConfig;
import com.cynolor.data.ReinforcedBlockData;
import com.cynolor.data.ReinforcementSavedData;
import com.cynolor.data.TeamSavedData;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** The mod loaded once, as the stand-in server loads it; each test gets a fresh server and world. */
abstract class ModTest {

    static {
        Main.loadMods();
    }

    @TempDir
    Path world;
    MinecraftServer server;
    ServerLevel level;

    @BeforeEach
    void startServer() {
        server = Main.startServer(world);
        level = server.overworld();
    }

    @AfterEach
    void restoreConfig() {
        for (ModConfigSpec.ConfigValue<?> value : ReinforcementConfig.SPEC.getValues()) {
            value.load(null);
        }
    }

    /** Saves, then starts a new server on the same world; players must join again. */
    void restart() {
        server.saveAll();
        startServer();
    }

    ServerPlayer join(String name) {
        Main.run(server, "join " + name);
        return server.getPlayerList().getPlayerByName(name);
    }

    BlockPos set(int x, int y, int z, Block block) {
        return set(new BlockPos(x, y, z), block.defaultBlockState());
    }

    BlockPos set(BlockPos pos, BlockState state) {
        level.setBlockAndUpdate(pos, state);
        return pos;
    }

    /** Right-clicks the block; true when the mod cancelled the use. */
    boolean use(Player player, BlockPos pos, ItemStack stack) {
        return Main.post(new PlayerInteractEvent.RightClickBlock(player, level, pos, stack));
    }

    boolean use(Player player, BlockPos pos, Item item, int count) {
        return use(player, pos, new ItemStack(item, count));
    }

    BlockPos reinforced(Player owner, int x, int y, int z, Item item) {
        BlockPos pos = set(x, y, z, Blocks.byName("stone"));
        use(owner, pos, item, 64);
        return pos;
    }

    /** A lamp under a beacon, both reinforced by the owner; the block update after that registers the lamp. */
    BlockPos lamp(Player owner, BlockPos pos, boolean lit) {
        set(pos, Blocks.REDSTONE_LAMP.defaultBlockState().setValue(RedstoneLampBlock.LIT, lit));
        use(owner, pos, Items.DIAMOND, 1);
        use(owner, set(pos.above(), Blocks.BEACON.defaultBlockState()), Items.DIAMOND, 1);
        return set(pos, level.getBlockState(pos));
    }

    /** Breaks the block; true when it broke. */
    boolean breaks(Player player, BlockPos pos) {
        boolean cancelled = Main.post(new BlockEvent.BreakEvent(level, pos, player));
        if (!cancelled) set(pos, Blocks.AIR.defaultBlockState());
        return !cancelled;
    }

    /** Places at one or more positions at once; true when it was allowed. */
    boolean places(Player player, BlockPos... positions) {
        List<BlockSnapshot> snapshots = Stream.of(positions).map(BlockSnapshot::new).toList();
        return !Main.post(positions.length > 1
                ? new BlockEvent.EntityMultiPlaceEvent(level, snapshots, player)
                : new BlockEvent.EntityPlaceEvent(level, positions[0], player));
    }

    /** Runs the command for the player and returns the last message the player got. */
    String cmd(ServerPlayer player, String command) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return last(player);
    }

    String last(Player player) {
        List<String> messages = player.getMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    ReinforcedBlockData data(BlockPos pos) {
        return ReinforcementSavedData.get(level).get(pos);
    }

    TeamSavedData teams() {
        return TeamSavedData.get(server);
    }

    /** The leader creates the nation and each member is invited and joins. */
    void nation(ServerPlayer leader, String name, ServerPlayer... members) {
        cmd(leader, "/nation create " + name);
        for (ServerPlayer member : members) {
            cmd(leader, "/nation add " + member.getGameProfile().getName());
            cmd(member, "/nation join " + name);
        }
    }
}
