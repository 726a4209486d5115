/*
 * Stores seventeen combat stats for a villager as integer entries in its persistent data, each
 * kept within 0..9999. initializeRandom sets the stats once per villager. If any of four
 * unprefixed keys exist it copies their values; otherwise it rolls every stat in a range picked
 * from the villager's job and combat type, using a Random seeded only from the villager's id. get
 * fills missing stats before reading, set clamps and writes all seventeen, and battlePower sums a
 * Values with a floor of 1.
 */
package com.example.villagerreplacer.data;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerStatsData {
    public static final String STRENGTH = "dmz_stat_strength";
    public static final String STRIKE_POWER = "dmz_stat_strike_power";
    public static final String RESISTANCE = "dmz_stat_resistance";
    public static final String VITALITY = "dmz_stat_vitality";
    public static final String KI_POWER = "dmz_stat_ki_power";
    public static final String ENERGY = "dmz_stat_energy";
    public static final String SPEED = "dmz_stat_speed";
    public static final String DEXTERITY = "dmz_stat_dexterity";
    public static final String ACCURACY = "dmz_stat_accuracy";
    public static final String EVASION = "dmz_stat_evasion";
    public static final String CRIT = "dmz_stat_crit";
    public static final String CRIT_DAMAGE = "dmz_stat_crit_damage";
    public static final String WILLPOWER = "dmz_stat_willpower";
    public static final String FLIGHT = "dmz_stat_flight";
    public static final String KI_CONTROL = "dmz_stat_ki_control";
    public static final String KI_DAMAGE = "dmz_stat_ki_damage";
    public static final String KI_DEFENSE = "dmz_stat_ki_defense";
    /**
     * Once this flag is true, initializeRandom leaves the villager alone, even if the stat keys
     * are absent.
     */
    public static final String RANDOMIZED = "dmz_stats_randomized";

    /**
     * Value for any stat that has no stored key, used both by read and by defaults.
     */
    private static final int DEFAULT = 5;
    /**
     * Upper bound for every stat; the lower bound is 0, applied on both write and read.
     */
    private static final int MAX = 9999;

    private VillagerStatsData() {
    }

    /**
     * The fields follow the same order as the key constants. The constructor checks no ranges, so
     * values reach storage only through clamp, via set.
     */
    public record Values(
            int strength, int strikePower, int resistance, int vitality,
            int kiPower, int energy, int speed, int dexterity,
            int accuracy, int evasion, int crit, int critDamage,
            int willpower, int flight, int kiControl, int kiDamage,
            int kiDefense
    ) {
        public Values clamp() {
            return new Values(
                    clamp(strength), clamp(strikePower), clamp(resistance), clamp(vitality),
                    clamp(kiPower), clamp(energy), clamp(speed), clamp(dexterity),
                    clamp(accuracy), clamp(evasion), clamp(crit), clamp(critDamage),
                    clamp(willpower), clamp(flight), clamp(kiControl), clamp(kiDamage),
                    clamp(kiDefense)
            );
        }

        /**
         * Example: -3 becomes 0, 12000 becomes 9999, and 50 stays 50.
         */
        private static int clamp(int value) {
            return Math.max(0, Math.min(MAX, value));
        }

        /**
         * With every field clamped to 9999, the sum is at most 169983.
         */
        public int total() {
            return strength + strikePower + resistance + vitality + kiPower
                    + energy + speed + dexterity + accuracy + evasion + crit
                    + critDamage + willpower + flight + kiControl + kiDamage + kiDefense;
        }
    }

    /**
     * Returns true only when this call wrote stats. It returns false for null, or when the
     * randomized flag or the strength key is already present.
     */
    public static boolean initializeRandom(Villager villager) {
        if (villager == null) {
            return false;
        }
        var tag = villager.getPersistentData();
        if (tag.m_128471_(RANDOMIZED) || tag.m_128441_(STRENGTH)) {
            return false;
        }
        // If any of the four unprefixed keys exists, those values go through defaults, any missing
        // one falls back to 5, and no roll happens.
        if (tag.m_128441_("dmz_strength") || tag.m_128441_("dmz_dexterity")
                || tag.m_128441_("dmz_willpower") || tag.m_128441_("dmz_mind")) {
            set(villager, defaults(
                    tag.m_128441_("dmz_strength") ? tag.m_128451_("dmz_strength") : DEFAULT,
                    tag.m_128441_("dmz_dexterity") ? tag.m_128451_("dmz_dexterity") : DEFAULT,
                    tag.m_128441_("dmz_willpower") ? tag.m_128451_("dmz_willpower") : DEFAULT,
                    tag.m_128441_("dmz_mind") ? tag.m_128451_("dmz_mind") : DEFAULT
            ));
            tag.m_128379_(RANDOMIZED, true);
            return true;
        }
        // The seed depends only on the id's two 64-bit halves, with the low half rotated by 17
        // bits. The same villager, with the same job and type, therefore rolls the same values.
        long seed = villager.m_20148_().getMostSignificantBits()
                ^ Long.rotateLeft(villager.m_20148_().getLeastSignificantBits(), 17);
        Random random = new Random(seed);
        VillagerCombatType combatType = VillagerCombatData.getType(villager);
        int min = 1;
        int max = 4;
        // Job is checked before combat type, so a king, leader or judge gets 12..22 whatever its
        // type. Any type not listed keeps 1..4.
        VillagerJob job = VillagerCivilizationData.getJob(villager);
        if (job == VillagerJob.KING || job == VillagerJob.LEADER || job == VillagerJob.JUDGE) {
            min = 12;
            max = 22;
        } else if (job == VillagerJob.ROYAL_GUARD) {
            min = 10;
            max = 18;
        } else if (combatType == VillagerCombatType.GUARD) {
            min = 4;
            max = 8;
        } else if (combatType == VillagerCombatType.WARRIOR) {
            min = 6;
            max = 12;
        } else if (combatType == VillagerCombatType.SUPPORT) {
            min = 3;
            max = 7;
        } else if (combatType == VillagerCombatType.THUG) {
            min = 4;
            max = 10;
        }
        set(villager, new Values(
                roll(random, min, max), roll(random, min, max), roll(random, min, max), roll(random, min, max),
                roll(random, min, max), roll(random, min, max), roll(random, min, max), roll(random, min, max),
                roll(random, min, max), roll(random, min, max), roll(random, min, max), roll(random, min, max),
                roll(random, min, max), roll(random, min, max), roll(random, min, max), roll(random, min, max),
                roll(random, min, max)
        ));
        // The flag is set after writing, so every later call returns false at the first check.
        tag.m_128379_(RANDOMIZED, true);
        return true;
    }

    /**
     * Both bounds are inclusive: min 4 and max 8 give nextInt(5), so the result is 4..8.
     */
    private static int roll(Random random, int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * An all-zero stat block still reports a power of 1.
     */
    public static int battlePower(Values values) {
        return Math.max(1, values.total());
    }

    /**
     * If the strength key is missing, this writes default or copied values before reading, so the
     * first call stores stats. It does not set the randomized flag, but initializeRandom still
     * returns false afterwards because strength now exists.
     */
    public static Values get(Villager villager) {
        var tag = villager.getPersistentData();
        if (!tag.m_128441_(STRENGTH)) {
            set(villager, defaults(
                    tag.m_128441_("dmz_strength") ? tag.m_128451_("dmz_strength") : DEFAULT,
                    tag.m_128441_("dmz_dexterity") ? tag.m_128451_("dmz_dexterity") : DEFAULT,
                    tag.m_128441_("dmz_willpower") ? tag.m_128451_("dmz_willpower") : DEFAULT,
                    tag.m_128441_("dmz_mind") ? tag.m_128451_("dmz_mind") : DEFAULT
            ));
        }
        return new Values(
                read(tag, STRENGTH), read(tag, STRIKE_POWER), read(tag, RESISTANCE), read(tag, VITALITY),
                read(tag, KI_POWER), read(tag, ENERGY), read(tag, SPEED), read(tag, DEXTERITY),
                read(tag, ACCURACY), read(tag, EVASION), read(tag, CRIT), read(tag, CRIT_DAMAGE),
                read(tag, WILLPOWER), read(tag, FLIGHT), read(tag, KI_CONTROL), read(tag, KI_DAMAGE),
                read(tag, KI_DEFENSE)
        ).clamp();
    }

    /**
     * Clamps before writing so stored entries stay in 0..9999. All seventeen keys are overwritten.
     */
    public static void set(Villager villager, Values values) {
        Values clamped = values.clamp();
        var tag = villager.getPersistentData();
        tag.m_128405_(STRENGTH, clamped.strength());
        tag.m_128405_(STRIKE_POWER, clamped.strikePower());
        tag.m_128405_(RESISTANCE, clamped.resistance());
        tag.m_128405_(VITALITY, clamped.vitality());
        tag.m_128405_(KI_POWER, clamped.kiPower());
        tag.m_128405_(ENERGY, clamped.energy());
        tag.m_128405_(SPEED, clamped.speed());
        tag.m_128405_(DEXTERITY, clamped.dexterity());
        tag.m_128405_(ACCURACY, clamped.accuracy());
        tag.m_128405_(EVASION, clamped.evasion());
        tag.m_128405_(CRIT, clamped.crit());
        tag.m_128405_(CRIT_DAMAGE, clamped.critDamage());
        tag.m_128405_(WILLPOWER, clamped.willpower());
        tag.m_128405_(FLIGHT, clamped.flight());
        tag.m_128405_(KI_CONTROL, clamped.kiControl());
        tag.m_128405_(KI_DAMAGE, clamped.kiDamage());
        tag.m_128405_(KI_DEFENSE, clamped.kiDefense());
    }

    /**
     * Dexterity fills both strike power and dexterity, mind fills energy, and strength and
     * willpower fill their own slots. The other twelve stats get 5.
     */
    private static Values defaults(int strength, int dexterity, int willpower, int mind) {
        return new Values(
                strength, dexterity, DEFAULT, DEFAULT, DEFAULT, mind, DEFAULT, dexterity,
                DEFAULT, DEFAULT, DEFAULT, DEFAULT, willpower, DEFAULT, DEFAULT, DEFAULT, DEFAULT
        );
    }

    /**
     * A missing key reads as 5, and a present value is clamped, so a stored 20000 reads back as
     * 9999.
     */
    private static int read(net.minecraft.nbt.CompoundTag tag, String key) {
        return Math.max(0, Math.min(MAX, tag.m_128441_(key) ? tag.m_128451_(key) : DEFAULT));
    }
}
