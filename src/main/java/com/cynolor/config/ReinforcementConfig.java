/*
 * Declares the mod's tunable server settings as one ModConfigSpec. Each static field is defined in
 * turn on a single shared builder, SPEC is built from it last, and the mod entry point registers
 * SPEC. Other code reads settings through these IntValue, BooleanValue and DoubleValue handles.
 * The settings cover nation size and naming, alliances and sharing, chest and explosion rules,
 * force-load lamps, and lodestone territory claims.
 */
package com.cynolor.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ReinforcementConfig {

    /**
     * Static fields initialize top to bottom, so the builder must be declared before every define
     * call below it.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * The three arguments after the key are the default, minimum and maximum; every defineInRange
     * below follows the same order.
     */
    public static final ModConfigSpec.IntValue MAX_MEMBERS_PER_TEAM = BUILDER
            .comment("Maximum number of players (leader + members + co-leaders) allowed in a nation.")
            .defineInRange("maxMembersPerTeam", 100, 1, 10000);

    public static final ModConfigSpec.IntValue MAX_TEAM_NAME_LENGTH = BUILDER
            .comment("Maximum length (in characters) of a nation name.")
            .defineInRange("maxTeamNameLength", 24, 3, 64);

    public static final ModConfigSpec.BooleanValue ALLOW_ALLIANCES = BUILDER
            .comment("Whether nations can form alliances with each other.")
            .define("allowAlliances", true);

    public static final ModConfigSpec.BooleanValue ALLIES_SHARE_REINFORCEMENTS = BUILDER
            .comment("Whether allied players can instantly access (and break through) each other's reinforced blocks.")
            .define("alliesShareReinforcements", true);

    public static final ModConfigSpec.BooleanValue ALLIES_SHARE_CHESTS = BUILDER
            .comment("Whether allied players can open each other's reinforced chests.")
            .define("alliesShareChests", true);

    /**
     * One value scales both the material cost and the durability of chests, so raising it makes
     * chests costlier and tougher together.
     */
    public static final ModConfigSpec.IntValue CHEST_MULTIPLIER = BUILDER
            .comment("Material cost and durability multiplier used when reinforcing chests.")
            .defineInRange("chestMultiplier", 5, 1, 100);

    /**
     * As a multiplier, 1.0 leaves damage unchanged, 2.0 doubles it and 0.0 removes it; the range
     * stops at 100.0.
     */
    public static final ModConfigSpec.DoubleValue EXPLOSION_DAMAGE_MULTIPLIER = BUILDER
            .comment("Multiplier applied to explosion damage against reinforced blocks. Set to 0 to make reinforcements immune to explosions.")
            .defineInRange("explosionDamageMultiplier", 1.0, 0.0, 100.0);

    public static final ModConfigSpec.IntValue BLAST_RESISTANT_NETHERITE_COST = BUILDER
            .comment("Netherite ingots needed to make a block blast resistant. Blast resistant blocks take no explosion damage and are never destroyed by explosions.")
            .defineInRange("blastResistantNetheriteCost", 2, 1, 64);

    public static final ModConfigSpec.BooleanValue FORCELOAD_ENABLED = BUILDER
            .comment("Whether a powered redstone lamp with a reinforced beacon on top force-loads its chunk while an authorized player is online.")
            .define("forceLoadEnabled", true);

    /**
     * At 20 ticks per second, the default 20 means one check per second, and the bounds allow
     * anything from 4 checks a second (5) down to one every 10 seconds (200).
     */
    public static final ModConfigSpec.IntValue FORCELOAD_TICK_INTERVAL = BUILDER
            .comment("How often (in ticks) the force-load check runs. Higher values are cheaper, lower values react faster.")
            .defineInRange("forceLoadTickInterval", 20, 5, 200);

    public static final ModConfigSpec.BooleanValue FORCELOAD_PARTICLES = BUILDER
            .comment("Whether active force-load setups (powered redstone lamp with a reinforced beacon on top) emit indicator particles.")
            .define("forceLoadParticles", true);

    public static final ModConfigSpec.BooleanValue TERRITORY_ENABLED = BUILDER
            .comment("Whether lodestone territory claims are enabled.")
            .define("territoryEnabled", true);

    public static final ModConfigSpec.IntValue TERRITORY_NETHERITE_COST = BUILDER
            .comment("Netherite ingots needed to claim (or renew) territory by clicking a lodestone.")
            .defineInRange("territoryNetheriteCost", 2, 1, 64);

    /**
     * A game day is 24000 ticks, so the default 14 days is 336000 ticks, about 4.7 real hours at
     * 20 ticks per second.
     */
    public static final ModConfigSpec.IntValue TERRITORY_DURATION_DAYS = BUILDER
            .comment("How long a territory claim lasts (in in-game days) before it expires. Re-clicking the lodestone before expiry refreshes it.")
            .defineInRange("territoryDurationDays", 14, 1, 365);

    public static final ModConfigSpec.IntValue TERRITORY_CHUNK_RADIUS = BUILDER
            .comment("Radius (in chunks) around the lodestone protected by the claim. 0 protects only the lodestone's chunk.")
            .defineInRange("territoryChunkRadius", 1, 0, 16);

    public static final ModConfigSpec.BooleanValue TERRITORY_PROTECT_BREAKING = BUILDER
            .comment("Whether non-authorized players are also blocked from breaking blocks inside claimed territory.")
            .define("territoryProtectBreaking", false);

    public static final ModConfigSpec.BooleanValue TERRITORY_CREATIVE_BYPASS = BUILDER
            .comment("Whether creative mode players bypass territory placement protection.")
            .define("territoryCreativeBypass", true);

    /**
     * Must come after every define call; a setting defined below this line would not be part of
     * the registered spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();
}
