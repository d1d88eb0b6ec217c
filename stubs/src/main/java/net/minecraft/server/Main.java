// Plain stand-in for the game's dedicated server (Minecraft) and its loader (NeoForge), written for this project.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.cynolor.ReinforcedMod;
import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.authlib.GameProfile;
import com.simibubi.create.api.contraption.BlockMovementChecks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;

/**
 * Loads the mod, starts a server with one level, then reads one action a line from standard input
 * until "stop" or the end of input. Every outcome comes from the mod through the events it is
 * handed; this class holds no rule of its own.
 */
public class Main {

    public static void main(String[] args) throws IOException {
        loadMods();
        // The first argument is taken as the world folder, defaulting to "world"; the game's own
        // server entry point parses named options instead.
        MinecraftServer server = startServer(Path.of(args.length > 0 ? args[0] : "world"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Each input line is a scripted action such as join, setblock, explode or a player's
        // action, not only a server command as the game's console takes.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("stop")) break;
            try {
                run(server, line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        server.saveAll();
        System.out.println("Saved. Server stopped.");
    }

    /** As the loader does: finds the mod id in neoforge.mods.toml, constructs its @Mod class, posts common setup. */
    public static void loadMods() {
        String modId;
        try (InputStream toml = Main.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            CommentedConfig config = TomlFormat.instance().createParser().parse(toml);
            modId = config.<List<Config>>get("mods").get(0).get("modId");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (!ReinforcedMod.class.getAnnotation(Mod.class).value().equals(modId)) {
            throw new IllegalStateException("No @Mod class for mod id " + modId);
        }
        ModList.get().add(modId);
        // Create is marked as loaded in the mod list, but none of its code is constructed or set
        // up here.
        ModList.get().add("create");
        IEventBus modBus = BusBuilder.builder().build();
        ModLoadingContext.get().setActiveContainer(new ModContainer(modId));
        new ReinforcedMod(modBus);
        modBus.post(new FMLCommonSetupEvent());
    }

    /** Starts a server on the world folder: loads its blocks, profiles and server config, then registers the commands. */
    public static MinecraftServer startServer(Path worldFolder) {
        MinecraftServer server = new MinecraftServer(worldFolder);
        try {
            if (Files.exists(server.getBlocksFile())) {
                for (String line : Files.readAllLines(server.getBlocksFile())) {
                    String[] w = line.split(" ");
                    // The blocks come from a plain text list of position and state, not from the
                    // game's region files.
                    server.overworld().getBlocks().put(pos(w, 0), state(w, 3));
                }
            }
            if (Files.exists(server.getProfilesFile())) {
                for (String line : Files.readAllLines(server.getProfilesFile())) {
                    String[] w = line.split(" ");
                    server.getProfileCache().add(new GameProfile(UUID.fromString(w[0]), w[1]));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        loadServerConfig(ModLoadingContext.get().getActiveContainer(), worldFolder.resolve("serverconfig"));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        return server;
    }

    /** Reads serverconfig/<modid>-server.toml, or writes it with every default and comment when it is missing. */
    private static void loadServerConfig(ModContainer container, Path folder) {
        ModConfigSpec spec = container.getConfig(ModConfig.Type.SERVER);
        Path file = folder.resolve(container.getModId() + "-server.toml");
        boolean exists = Files.exists(file);
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).preserveInsertionOrder().build()) {
            if (exists) config.load();
            for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
                value.load(exists ? config.get(value.getPath()) : null);
                if (!exists) {
                    config.set(value.getPath(), value.getDefault());
                    config.setComment(value.getPath(), " " + value.getComment().replace("\n", "\n "));
                }
            }
            if (!exists) {
                Files.createDirectories(folder);
                config.save();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs one console action. */
    public static void run(MinecraftServer server, String line) {
        String[] w = line.split("\\s+");
        ServerLevel level = server.overworld();
        switch (w[0]) {
            case "join" -> {
                GameProfile profile = new GameProfile(
                        UUID.nameUUIDFromBytes(("OfflinePlayer:" + w[1]).getBytes(StandardCharsets.UTF_8)), w[1]);
                server.getProfileCache().add(profile);
                server.getPlayerList().placeNewPlayer(new ServerPlayer(server, profile));
                System.out.println(w[1] + " joined the game");
            }
            case "quit" -> {
                server.getPlayerList().remove(player(server, w[1]));
                System.out.println(w[1] + " left the game");
            }
            case "op" -> player(server, w[1]).setPermissionLevel(4);
            case "gamemode" -> player(server, w[1]).getAbilities().instabuild = w[2].equals("creative");
            case "setblock" -> {
                level.setBlockAndUpdate(pos(w, 1), state(w, 4));
                System.out.println("set " + at(pos(w, 1)) + " to " + level.getBlockState(pos(w, 1)));
            }
            case "explode" -> explode(level, pos(w, 1), Float.parseFloat(w[4]));
            case "piston" -> piston(level, pos(w, 1), Direction.valueOf(w[4].toUpperCase()));
            case "contraption" -> {
                BlockState state = level.getBlockState(pos(w, 1));
                System.out.println("contraption at " + at(pos(w, 1))
                        + ": movement " + BlockMovementChecks.checkMovementAllowed(state, level, pos(w, 1))
                        + ", attached " + BlockMovementChecks.checkAttached(state, level, pos(w, 1), Direction.UP));
            }
            case "tick" -> tick(level, w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "save" -> {
                server.saveAll();
                System.out.println("Saved the game");
            }
            default -> playerAction(server, player(server, w[0]), line.substring(w[0].length()).trim(), w);
        }
    }

    private static void playerAction(MinecraftServer server, ServerPlayer player, String rest, String[] w) {
        ServerLevel level = server.overworld();
        String name = w[0];
        if (rest.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), rest);
            return;
        }
        BlockPos pos = pos(w, 2);
        switch (w[1]) {
            case "use" -> {
                ItemStack stack = new ItemStack(Items.byName(w[5]), w.length > 6 ? Integer.parseInt(w[6]) : 1);
                if (!post(new PlayerInteractEvent.RightClickBlock(player, level, pos, stack))) {
                    System.out.println(name + " used " + level.getBlockState(pos) + " at " + at(pos));
                }
                System.out.println(name + " holds " + stack);
            }
            case "break" -> {
                BlockState state = level.getBlockState(pos);
                if (post(new BlockEvent.BreakEvent(level, pos, player))) {
                    System.out.println(name + " could not break " + state + " at " + at(pos));
                } else {
                    // The broken block simply becomes air, with no drops and no tool check as in
                    // the game.
                    level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                    System.out.println(name + " broke " + state + " at " + at(pos));
                }
            }
            case "place" -> {
                List<BlockPos> positions = new ArrayList<>(List.of(pos));
                if (w.length > 8) positions.add(pos(w, 6));
                List<BlockSnapshot> snapshots = positions.stream().map(BlockSnapshot::new).toList();
                boolean cancelled = post(positions.size() > 1
                        ? new BlockEvent.EntityMultiPlaceEvent(level, snapshots, player)
                        : new BlockEvent.EntityPlaceEvent(level, pos, player));
                for (BlockPos target : positions) {
                    if (!cancelled) level.setBlockAndUpdate(target, Blocks.byName(w[5]).defaultBlockState());
                    System.out.println(name + (cancelled ? " could not place " : " placed ") + w[5] + " at " + at(target));
                }
            }
            default -> throw new IllegalArgumentException("unknown action: " + w[1]);
        }
    }

    private static void explode(ServerLevel level, BlockPos center, float radius) {
        List<BlockPos> affected = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    BlockPos pos = new BlockPos(center.getX() + x, center.getY() + y, center.getZ() + z);
                    // Every non-air block inside the sphere is hit, with no rays or blast
                    // resistance as the game's explosions use; e.g. radius 1.5 gives r 2 and keeps
                    // offsets whose squared distance is at most 2.25, so (1,1,0) at 2 is hit but
                    // (1,1,1) at 3 is not.
                    if (x * x + y * y + z * z <= radius * radius && !level.getBlockState(pos).isAir()) affected.add(pos);
                }
            }
        }
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, new Explosion(radius), affected));
        for (BlockPos pos : affected) {
            System.out.println("explosion destroyed " + level.getBlockState(pos) + " at " + at(pos));
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
        System.out.println("explosion at " + at(center) + " destroyed " + affected.size() + " block(s)");
    }

    private static void piston(ServerLevel level, BlockPos pistonPos, Direction direction) {
        if (post(new PistonEvent.Pre(level, pistonPos, direction))) {
            System.out.println("piston at " + at(pistonPos) + " was stopped");
            return;
        }
        PistonStructureResolver resolver = new PistonStructureResolver(level, pistonPos, direction);
        if (!resolver.resolve()) {
            System.out.println("piston at " + at(pistonPos) + " cannot push that many blocks");
            return;
        }
        for (BlockPos pos : resolver.getToDestroy()) {
            System.out.println("piston destroyed " + level.getBlockState(pos) + " at " + at(pos));
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
        List<BlockPos> toPush = resolver.getToPush();
        for (int i = toPush.size() - 1; i >= 0; i--) {
            BlockPos pos = toPush.get(i);
            System.out.println("piston moved " + level.getBlockState(pos) + " from " + at(pos) + " to " + at(pos.relative(direction)));
            // Each block jumps straight to its new place, with no moving-piston block, head or
            // extended state as the game places.
            level.setBlockAndUpdate(pos.relative(direction), level.getBlockState(pos));
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
        System.out.println("piston at " + at(pistonPos) + " extended " + direction.name().toLowerCase());
    }

    private static void tick(ServerLevel level, int ticks) {
        Set<ChunkPos> forced = level.getChunkSource().getForcedChunks();
        for (int i = 0; i < ticks; i++) {
            Set<ChunkPos> before = new LinkedHashSet<>(forced);
            level.tick();
            for (ChunkPos chunk : forced) {
                if (!before.contains(chunk)) System.out.println("tick " + level.getGameTime() + ": chunk " + chunk + " force-loaded");
            }
            for (ChunkPos chunk : before) {
                if (!forced.contains(chunk)) System.out.println("tick " + level.getGameTime() + ": chunk " + chunk + " released");
            }
            for (String burst : level.getSentParticles()) {
                System.out.println("tick " + level.getGameTime() + ": particles " + burst);
            }
            level.getSentParticles().clear();
        }
    }

    /** Posts on the game bus; true when the event was cancelled. */
    public static boolean post(ICancellableEvent event) {
        NeoForge.EVENT_BUS.post((net.neoforged.bus.api.Event) event);
        return event.isCanceled();
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name + " is online");
        return player;
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static BlockState state(String[] w, int from) {
        BlockState state = Blocks.byName(w[from]).defaultBlockState();
        for (int i = from + 1; i < w.length; i++) {
            String[] pair = w[i].split("=");
            for (Property<?> property : state.getBlock().getProperties()) {
                if (property.getName().equals(pair[0])) state = with(state, property, pair[1]);
            }
        }
        return state;
    }

    private static <T> BlockState with(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.parse(value));
    }

    private static String at(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }
}
