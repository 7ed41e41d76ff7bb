/*
 * Declares every tunable setting of the mod on one NeoForge ModConfigSpec builder inside a single
 * static initializer, grouped into reactor, steam, radiation and worldgen sections. Each setting
 * gets a key, a help comment, a default and, for numbers, an allowed range, and is kept as a
 * public static final handle that other code reads from. The order inside the static block
 * matters: each section is pushed, its values are defined, the section is popped, and only after
 * the last pop is SPEC built from the builder. SPEC is package-private, so only code in this
 * package can reach it.
 */
package com.example.goingnuclear;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Shared by the whole static block. Every define lands in whichever section was pushed last,
     * so each push needs a matching pop before the next section opens and before build is called.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Each handle is assigned exactly once in the static block; final makes the compiler insist on
     * that, so a new setting needs both a field here and a define below.
     */
    public static final ModConfigSpec.BooleanValue MELTDOWN_ENABLED;
    public static final ModConfigSpec.BooleanValue PERIOD_TRIP;
    public static final ModConfigSpec.BooleanValue AUTO_SCRAM;
    public static final ModConfigSpec.IntValue FUEL_LIFETIME_TICKS;
    public static final ModConfigSpec.BooleanValue USE_NEW_MODEL;
    public static final ModConfigSpec.BooleanValue USE_PROTECTION;
    public static final ModConfigSpec.DoubleValue TIME_COMPRESSION;
    public static final ModConfigSpec.DoubleValue ROD_SPEED;
    public static final ModConfigSpec.DoubleValue OUTPUT_BASE_SU;
    public static final ModConfigSpec.DoubleValue OUTPUT_SCALE;
    public static final ModConfigSpec.DoubleValue STUCK_VALVE_CHANCE;
    public static final ModConfigSpec.BooleanValue RANDOM_INCIDENTS;
    public static final ModConfigSpec.BooleanValue ACCIDENTS_ENABLED;
    public static final ModConfigSpec.IntValue GENERATOR_MAX_OUTPUT;
    public static final ModConfigSpec.BooleanValue CONDENSATE_RETURN;
    public static final ModConfigSpec.DoubleValue STEAM_PER_WATER;
    public static final ModConfigSpec.DoubleValue TURBINE_INERTIA;
    public static final ModConfigSpec.IntValue TURBINES_PER_PLANT;
    public static final ModConfigSpec.DoubleValue SU_PER_STEAM;
    public static final ModConfigSpec.IntValue TURBINE_MAX_STEAM;
    public static final ModConfigSpec.IntValue BLOWER_THROUGHPUT;
    public static final ModConfigSpec.DoubleValue STEAM_BACK_PRESSURE_BAR;
    public static final ModConfigSpec.BooleanValue STEAM_EFFECTS;

    /**
     * Settings for the radiation section; the block below assigns them in the same order they are
     * declared here.
     */
    public static final ModConfigSpec.BooleanValue RADIATION_EFFECTS;
    public static final ModConfigSpec.BooleanValue ITEM_RADIATION;
    public static final ModConfigSpec.DoubleValue DOSE_TIME_SCALE;
    public static final ModConfigSpec.DoubleValue DOSE_RECOVERY_MSV_PER_SECOND;
    public static final ModConfigSpec.DoubleValue DOSE_HALF_LIFE_SECONDS;
    public static final ModConfigSpec.DoubleValue BLOCK_THICKNESS_CM;

    public static final ModConfigSpec.DoubleValue CAVERN_CHANCE_PER_CHUNK;

    public static final ModConfigSpec.BooleanValue ORE_ENABLED;
    public static final ModConfigSpec.DoubleValue ORE_CHANCE_PER_CHUNK;
    public static final ModConfigSpec.IntValue ORE_MIN_VEIN_SIZE;
    public static final ModConfigSpec.IntValue ORE_MAX_VEIN_SIZE;
    public static final ModConfigSpec.IntValue ORE_MIN_Y;
    public static final ModConfigSpec.IntValue ORE_MAX_Y;

    /**
     * Assembled last, from every value defined on BUILDER.
     */
    static final ModConfigSpec SPEC;

    static {
        // The pushed name becomes the table that holds the keys defined until the matching pop, so
        // these keys sit under reactor in the config file.
        BUILDER.push("reactor");
        MELTDOWN_ENABLED = BUILDER
                .comment("If false, an overheated reactor just shuts down instead of exploding.")
                .define("meltdownEnabled", true);
        PERIOD_TRIP = BUILDER
                .comment("If true the protection system scrams the reactor when the reactor period gets shorter than 10 seconds",
                        "(the power rises tenfold in about 23 seconds). Pull the rods slowly: work out the critical position at the Physics Desk first.")
                .define("periodTrip", true);
        AUTO_SCRAM = BUILDER
                .comment("If true the reactor inserts all control rods by itself when it gets too hot, too pressurised or runs dry.")
                .define("autoScram", true);
        // The default of 12000 ticks is 600 seconds, or ten minutes, at the usual 20 ticks per
        // second. The range is 200 to 1,000,000 ticks.
        FUEL_LIFETIME_TICKS = BUILDER
                .comment("How many ticks one bucket (1000 mB) of liquid uranium feeds one fuel channel at full power.")
                .defineInRange("fuelLifetimeTicks", 12000, 200, 1_000_000);
        USE_NEW_MODEL = BUILDER
                .comment("Use the new reactor model (sim package: dollars of reactivity, decay heat, xenon, boil-off). False runs the old model.")
                .define("useNewModel", true);
        USE_PROTECTION = BUILDER
                .comment("The reactor protection system (two out of four voting) scrams the reactor automatically. False: only the manual scram works.")
                .define("protectionSystem", true);
        // The default of 60 turns one real hour into 3600 / 60 = 60 game seconds; the 120 case in
        // the help text gives 3600 / 120 = 30.
        TIME_COMPRESSION = BUILDER
                .comment("Real-world seconds per game second for the slow processes (xenon, decay heat, boil-off). 120 means one real hour is 30 game seconds.")
                .defineInRange("timeCompression", 60.0, 10.0, 1000.0);
        // At the default of 0.015 a full stroke takes 1 / 0.015, about 67 seconds, and at the
        // 0.001 floor it takes 1000 seconds.
        ROD_SPEED = BUILDER
                .comment("How fast the control rods move, fraction of the full stroke per second. A scram is much faster.")
                .defineInRange("rodSpeed", 0.015, 0.001, 1.0);
        // With the default of six turbines per plant, the default 2,200,000 gives each turbine
        // about 2,200,000 / 6 = 366,667 stress units at full power.
        OUTPUT_BASE_SU = BUILDER
                .comment("Stress units of a whole plant at 100 percent power: six steam turbines side by side.")
                .defineInRange("baseSU", 2_200_000.0, 1000.0, 100_000_000.0);
        OUTPUT_SCALE = BUILDER
                .comment("Multiplier of the stress units of every steam turbine.")
                .defineInRange("suScale", 1.0, 0.05, 2.0);
        // The default is 0, so the stuck valve stays off until this is raised.
        STUCK_VALVE_CHANCE = BUILDER
                .comment("Chance that the pressuriser relief valve sticks open after it has opened (Three Mile Island). 0 disables it.")
                .defineInRange("stuckValveChance", 0.0, 0.0, 1.0);
        RANDOM_INCIDENTS = BUILDER
                .comment("If true, a running reactor now and then has a small incident: a coolant disturbance that heats it up, a spurious trip or a burst of the relief valve.")
                .define("randomIncidents", true);
        ACCIDENTS_ENABLED = BUILDER
                .comment("If false, hydrogen explosions and containment failures are switched off.")
                .define("accidentsEnabled", true);
        BUILDER.pop();

        // Steam section: the boiler, turbine and blower ratings below all default to the same 2400
        // mB per second.
        BUILDER.push("steam");
        // With defaults the plant heat sink is 6 × 2400 = 14,400 mB of steam per second.
        GENERATOR_MAX_OUTPUT = BUILDER
                .comment("Steam of one sixth of a reactor at full power, millibuckets per second (the plant heat sink is turbinesPerPlant x this).")
                .defineInRange("generatorMaxOutput", 2400, 100, 100_000);
        CONDENSATE_RETURN = BUILDER
                .comment("If true the steam that a turbine uses comes out of its top as water (closed circuit), so the water can go back to the tank.",
                        "If false the steam is simply used up.")
                .define("condensateReturn", true);
        STEAM_PER_WATER = BUILDER
                .comment("Millibuckets of steam that one millibucket of water becomes (limited by the capacity of the tank).")
                .defineInRange("steamPerWater", 1.0, 0.1, 10.0);
        // The range allows 0, the only value in it with no rotor lag time.
        TURBINE_INERTIA = BUILDER
                .comment("Time constant of the turbine rotor, seconds. The rotor reaches 63 percent of its speed after this long.")
                .defineInRange("turbineInertia", 6.0, 0.0, 120.0);
        // The default of 6 matches the six turbines in the baseSU help text. Raising it splits
        // baseSU more thinly; at 12, one turbine gives about 183,333 stress units.
        TURBINES_PER_PLANT = BUILDER
                .comment("Turbines that share the base output of the plant (baseSU). With the default rating one turbine and one boiler per sixth of the plant.")
                .defineInRange("turbinesPerPlant", 6, 1, 64);
        // Its default, 0, is a marker value: it asks for the derived rate instead of a fixed one,
        // so a user wanting fixed stress must enter a value above 0.
        SU_PER_STEAM = BUILDER
                .comment("Stress units for one millibucket of steam per second. 0 derives it from baseSU, the number of turbines and the vent rating.")
                .defineInRange("suPerSteam", 0.0, 0.0, 100_000.0);
        // The default equals generatorMaxOutput and blowerThroughput, so one boiler's full output
        // exactly loads one turbine through one blower.
        TURBINE_MAX_STEAM = BUILDER
                .comment("Steam that one turbine uses at full load, millibuckets per second. One turbine gives baseSU / turbinesPerPlant at this flow.")
                .defineInRange("turbineMaxSteam", 2400, 100, 100_000);
        BLOWER_THROUGHPUT = BUILDER
                .comment("Largest steam flow through one steam blower, millibuckets per second.")
                .defineInRange("blowerThroughput", 2400, 100, 100_000);
        // At the default, a full steam side adds 40 bar to the primary pressure; 0 removes that
        // extra pressure.
        STEAM_BACK_PRESSURE_BAR = BUILDER
                .comment("Bar that a completely full steam side adds to the primary pressure. This is what trips the protection system when the steam cannot leave.")
                .defineInRange("steamBackPressureBar", 40.0, 0.0, 200.0);
        STEAM_EFFECTS = BUILDER
                .comment("Particles and sounds of boilers, vents and turbines.")
                .define("steamEffects", true);
        BUILDER.pop();

        BUILDER.push("radiation");
        RADIATION_EFFECTS = BUILDER
                .comment("If false, reactors never poison players standing next to them.")
                .define("radiationEffects", true);
        ITEM_RADIATION = BUILDER
                .comment("If false, carrying raw or processed uranium never irradiates the player.")
                .define("itemRadiation", true);
        // The default of 20,000 makes one game second count as 20,000 real seconds, about 5.6
        // hours of exposure. 0 is allowed.
        DOSE_TIME_SCALE = BUILDER
                .comment("Time scale of exposure: one game second counts as this many real seconds of exposure.",
                        "Real dose rates from uranium are tiny; without this scale nobody would ever get a dose in a play session.")
                .defineInRange("doseTimeScale", 20_000.0, 0.0, 1_000_000_000.0);
        DOSE_RECOVERY_MSV_PER_SECOND = BUILDER
                .comment("How many millisievert of accumulated dose the body repairs every second.")
                .defineInRange("doseRecoveryMsvPerSecond", 0.05, 0.0, 1000.0);
        // The default of 600 seconds halves an accumulated dose every ten minutes.
        DOSE_HALF_LIFE_SECONDS = BUILDER
                .comment("The body clears the accumulated dose by itself: it halves in this many seconds (600 = 10 minutes). 0 turns it off.")
                .defineInRange("doseHalfLifeSeconds", 600.0, 0.0, 10_000_000.0);
        // The default of 10 cm per block means a wall three blocks thick counts as 30 cm of
        // material.
        BLOCK_THICKNESS_CM = BUILDER
                .comment("How many centimetres of material one block counts as when radiation passes through it (shielding).")
                .defineInRange("blockThicknessCm", 10.0, 0.1, 1000.0);
        BUILDER.pop();

        BUILDER.push("worldgen");
        // The default of 0.03 gives roughly three caverns per hundred chunks.
        CAVERN_CHANCE_PER_CHUNK = BUILDER
                .comment("Chance per chunk of a radioactive cavern (a big cave with uranium ore in the walls) deep underground.")
                .defineInRange("cavernChancePerChunk", 0.03, 0.0, 1.0);
        ORE_ENABLED = BUILDER.comment("Generate uranium ore.").define("oreEnabled", true);
        // The default of 0.12 gives roughly twelve veins per hundred chunks.
        ORE_CHANCE_PER_CHUNK = BUILDER
                .comment("Chance that a chunk contains a uranium vein at all. Never more than one vein per chunk.")
                .defineInRange("veinChancePerChunk", 0.12, 0.0, 1.0);
        // Each size setting has its own range of 1 to 64; the defaults give veins of 1 to 3
        // blocks.
        ORE_MIN_VEIN_SIZE = BUILDER.comment("Smallest vein size in blocks.").defineInRange("minVeinSize", 1, 1, 64);
        ORE_MAX_VEIN_SIZE = BUILDER.comment("Largest vein size in blocks.").defineInRange("maxVeinSize", 3, 1, 64);
        // Both Y settings accept -64 to 320, and the defaults keep veins between -64 and -40.
        ORE_MIN_Y = BUILDER.comment("Lowest Y level of a vein.").defineInRange("minY", -64, -64, 320);
        ORE_MAX_Y = BUILDER.comment("Highest Y level of a vein.").defineInRange("maxY", -40, -64, 320);
        BUILDER.pop();

        // Must stay after the final pop so the spec contains all four sections in full.
        SPEC = BUILDER.build();
    }
}
