/*
 * A client-to-server packet carries a child name, an appearance tag, an offspring mode and an
 * amount, and the server turns these into offspring for the sender. handle queues create, which
 * picks a path by race. Bio-androids get Cell Junior villagers paid for in training points. Frost
 * demons get a child paid for with a held flesh item. Races with an enabled breeding profile in
 * NpcRaceConfig get a custom child. Namekians get a NamekianEggBlockEntity placed at their block
 * position. The Namekian and custom paths share one cooldown in the player's persistent data, and
 * the Namekian path also cuts six stats by 5%.
 */
package com.example.villagerreplacer.network;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.character.Stats;
import com.example.villagerreplacer.block.NamekianEggBlockEntity;
import com.example.villagerreplacer.data.NpcRaceConfig;
import com.example.villagerreplacer.data.NpcSkillCatalog;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.registry.ModBlocks;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public record CreateNamekianEggPacket(String childName, CompoundTag appearance, String offspringMode, int childAmount) {
    /**
     * The key holds the m_46467_() value that must be reached before another egg or custom child;
     * COOLDOWN_TICKS is 20*60*5 = 6000, five minutes at 20 ticks per second.
     */
    private static final String COOLDOWN = "dmz_namekian_egg_cooldown";
    private static final long COOLDOWN_TICKS = 20L * 60L * 5L;
    /**
     * Running total of Cell Juniors made by this player; it is only ever raised here, and it is
     * capped at 10.
     */
    private static final String BIO_CHILD_COUNT = "dmz_bioandroid_child_count";

    /**
     * Null strings are written as empty, the two strings use limits 32 and 16, and childAmount is
     * clamped to 1..10, so 0 is sent as 1 and 25 as 10.
     */
    public static void encode(CreateNamekianEggPacket msg, FriendlyByteBuf buffer) {
        buffer.m_130072_(msg.childName == null ? "" : msg.childName, 32);
        buffer.m_130079_(msg.appearance);
        buffer.m_130072_(msg.offspringMode == null ? "" : msg.offspringMode, 16);
        buffer.m_130130_(Math.max(1, Math.min(10, msg.childAmount)));
    }

    /**
     * Fields are read in the same order encode writes them; a null tag becomes an empty
     * CompoundTag so later m_6426_() calls have a tag to work on.
     */
    public static CreateNamekianEggPacket decode(FriendlyByteBuf buffer) {
        String name = buffer.m_130136_(32);
        CompoundTag appearance = buffer.m_130260_();
        return new CreateNamekianEggPacket(name, appearance == null ? new CompoundTag() : appearance, buffer.m_130136_(16), buffer.m_130242_());
    }

    /**
     * The packet is marked handled at once, while create runs later as queued work; a null sender
     * makes create return without effect.
     */
    public static void handle(CreateNamekianEggPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> create(ctx.getSender(), msg));
        ctx.setPacketHandled(true);
    }

    /**
     * The branch order matters: bio-android, then frost demon, then a custom profile with both
     * enabled and breedingEnabled, and only then the Namekian check. A race matched earlier never
     * reaches a later branch.
     */
    private static void create(ServerPlayer player, CreateNamekianEggPacket msg) {
        if (player == null) return;
        if (isBioAndroid(player)) { createBioAndroidChild(player, msg); return; }
        if (isFrostDemon(player)) { createFrostDemonChild(player, msg); return; }

        String playerRace = playerRace(player);
        NpcRaceConfig.Profile custom = NpcRaceConfig.profile(playerRace);
        if (custom != null && custom.enabled && custom.breedingEnabled) {
            createCustomRaceChild(player, msg, playerRace, custom); return;
        }

        if (!isNamekian(player)) {
            player.m_5661_(Component.m_237113_("Only a Namekian player can create this egg. Your DMZ race was not recognized as Namekian."), true);
            return;
        }

        // The cooldown stores an absolute value; it is written as now + 6000 only once the egg
        // block entity is configured.
        long now = player.m_284548_().m_46467_();
        CompoundTag data = player.getPersistentData();
        if (now < data.m_128454_(COOLDOWN)) {
            player.m_5661_(Component.m_237113_("You must wait before creating another Namekian egg."), true);
            return;
        }
        BlockPos below = player.m_20183_();
        // The block at the player's position must pass m_247087_(), otherwise nothing is placed.
        if (!player.m_284548_().m_8055_(below).m_247087_()) {
            player.m_5661_(Component.m_237113_("There is no room directly beneath you for the egg."), true);
            return;
        }

        // The appearance tag is loaded into a fresh male Namekian character, and any load failure
        // is swallowed, leaving defaults. The race is then forced back to namekian before
        // sanitize, so the tag cannot change it.
        com.dragonminez.common.stats.character.Character character = VillagerCharacterData.createForRace("namekian", "male");
        try { character.load(msg.appearance.m_6426_()); } catch (Throwable ignored) {}
        character.setRace("namekian");
        VillagerCharacterData.sanitize(character);

        // The egg block is placed with flag 3. If the block entity found there is not a
        // NamekianEggBlockEntity, the block is removed again, with no cooldown or stat cost.
        player.m_284548_().m_7731_(below, ModBlocks.NAMEKIAN_EGG.get().m_49966_(), 3);
        if (player.m_284548_().m_7702_(below) instanceof NamekianEggBlockEntity egg) {
            egg.configure(msg.childName, character.save(), player.m_20148_(), player.m_36316_().getName());
            // The player is lifted by 1.0 so they end up above the newly placed egg block.
            player.m_6021_(player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_());
            data.m_128356_(COOLDOWN, now + COOLDOWN_TICKS);
            payNamekianStatCost(player);
            player.m_5661_(Component.m_237113_("A Namekian egg has been created. It will hatch in one minute."), true);
        } else {
            player.m_284548_().m_7471_(below, false);
        }
    }

    /**
     * Each of six stats goes through reduce; if getTotalStats() is then 0 or less, m_6074_() is
     * called on the player.
     */
    private static void payNamekianStatCost(ServerPlayer player) {
        player.getCapability(StatsCapability.INSTANCE).ifPresent(c -> {
            Stats s = c.getStats();
            s.setStrength(reduce(s.getStrength()));
            s.setStrikePower(reduce(s.getStrikePower()));
            s.setResistance(reduce(s.getResistance()));
            s.setVitality(reduce(s.getVitality()));
            s.setKiPower(reduce(s.getKiPower()));
            s.setEnergy(reduce(s.getEnergy()));
            if (s.getTotalStats() <= 0) player.m_6074_();
        });
    }

    /**
     * Keeps 95%, rounded down, never below 0: 100 becomes 95, 10 becomes 9, and 1 becomes 0, so
     * small stats reach 0 after a few eggs.
     */
    private static int reduce(int value) { return value <= 0 ? 0 : Math.max(0, (int)Math.floor(value * 0.95D)); }

    private static void createBioAndroidChild(ServerPlayer player, CreateNamekianEggPacket msg) {
        CompoundTag data = player.getPersistentData();
        int count = data.m_128451_(BIO_CHILD_COUNT);
        // The request is clamped to 1..10 and then to the remaining quota. With a count of 8 and a
        // request of 5, amount is min(5, 2) = 2; with a count of 10 it is 0 and creation is
        // refused.
        int amount = Math.min(Math.max(1, Math.min(10, msg.childAmount())), 10 - count);
        if (amount <= 0) { player.m_5661_(Component.m_237113_("You already created the maximum of 10 Cell Juniors."), true); return; }
        if (!hasBreedingKiSkills(player)) { player.m_5661_(Component.m_237113_("Cell Junior creation requires Ki Control, Ki Manipulation, and Ki Infusion."), true); return; }
        player.getCapability(StatsCapability.INSTANCE).ifPresent(stats -> {
            // The cost is 100 TP per child and the full amount is checked before anything spawns;
            // TP is removed and the count raised only after the spawn loop.
            float cost = 100 * amount;
            if (stats.getResources().getTrainingPoints() < cost) {
                player.m_5661_(Component.m_237113_("Creating " + amount + " Cell Juniors costs " + (int)cost + " TP."), true); return;
            }
            // Each child copies the player's stats and skills; a blank name falls back to Cell
            // Junior.
            for (int i = 0; i < amount; i++) spawnCopiedChild(player, msg, "bioandroid", msg.childName().isBlank() ? "Cell Junior" : msg.childName(), stats);
            stats.getResources().removeTrainingPoints(cost);
            data.m_128405_(BIO_CHILD_COUNT, count + amount);
            player.m_5661_(Component.m_237113_(amount + " Cell Junior(s) created (" + (count + amount) + "/10)."), true);
        });
    }

    private static void createFrostDemonChild(ServerPlayer player, CreateNamekianEggPacket msg) {
        if (!hasBreedingKiSkills(player)) { player.m_5661_(Component.m_237113_("Frost Demon offspring requires Ki Control, Ki Manipulation, and Ki Infusion."), true); return; }
        // The main-hand item's registry path must contain flesh, and one item is consumed before
        // spawning; this path has no cooldown or count limit.
        ItemStack held = player.m_21205_();
        String heldPath = ForgeRegistries.ITEMS.getKey(held.m_41720_()).m_135815_();
        if (held.m_41619_() || !heldPath.contains("flesh")) { player.m_5661_(Component.m_237113_("Hold flesh in your main hand to create the child."), true); return; }
        held.m_41774_(1);
        player.getCapability(StatsCapability.INSTANCE).ifPresent(c -> spawnCopiedChild(player, msg, "frostdemon", msg.childName().isBlank() ? "Frost Demon Child" : msg.childName(), c));
    }

    /**
     * A m_6863_(true) villager is placed using the player's position values and m_146908_(),
     * tagged with the race, and tagged with player.m_20148_() as parent, follow owner and squad
     * owner. The six player stats fill the 17 Values slots, with strike power, ki power and
     * resistance repeated and fixed 5s elsewhere. Every NpcSkillCatalog entry the player has is
     * added as a skill.
     */
    private static void spawnCopiedChild(ServerPlayer player, CreateNamekianEggPacket msg, String race, String name, StatsData source) {
        Villager child = EntityType.f_20492_.m_20615_(player.m_284548_());
        if (child == null) return;
        child.m_6863_(true);
        child.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0F);
        child.m_6593_(Component.m_237113_(name));
        child.getPersistentData().m_128359_("dmz_race", race);
        child.getPersistentData().m_128362_("dmz_child_parent", player.m_20148_());
        child.getPersistentData().m_128362_("dmz_follow_owner", player.m_20148_());
        child.getPersistentData().m_128362_("dmz_squad_owner", player.m_20148_());
        child.getPersistentData().m_128379_("dmz_following", true);
        child.getPersistentData().m_128379_("dmz_combat_child", true);
        VillagerCharacterData.recordPlayerParent(child, player);
        // Bio-android children get a fixed blue-toned base character, and the m_6426_() of the
        // player's own character tag is stored under dmz_cell_junior_adult_appearance.
        if ("bioandroid".equals(race)) {
            com.dragonminez.common.stats.character.Character base = VillagerCharacterData.createForRace("bioandroid", "male");
            base.setBodyColor("#3278FF"); base.setBodyColor2("#62C8FF"); base.setBodyColor3("#2149B8"); base.setAuraColor("#4AA8FF");
            VillagerCharacterData.save(child, base);
            child.getPersistentData().m_128365_("dmz_cell_junior_adult_appearance", source.getCharacter().save().m_6426_());
        }
        Stats s = source.getStats();
        VillagerStatsData.set(child, new VillagerStatsData.Values(s.getStrength(), s.getStrikePower(), s.getResistance(), s.getVitality(), s.getKiPower(), s.getEnergy(), s.getStrikePower(), s.getStrikePower(), 5, 5, 5, 5, s.getKiPower(), 5, s.getKiPower(), s.getKiPower(), s.getResistance()));
        for (NpcSkillCatalog.Entry entry : NpcSkillCatalog.all()) if (source.getSkills().hasSkill(entry.id())) VillagerTrainingData.addSkill(child, new VillagerTrainingData.Skill(entry.id(), entry.name(), entry.description(), entry.power(), entry.ki(), entry.cooldown()));
        child.getPersistentData().m_128379_(VillagerCharacterData.PLAYER_APPEARANCE_EDITED, true);
        player.m_284548_().m_7967_(child);
    }

    /**
     * All three skill ids are required; a missing stats capability yields false.
     */
    private static boolean hasBreedingKiSkills(ServerPlayer player) {
        return player.getCapability(StatsCapability.INSTANCE).map(d -> d.getSkills().hasSkill("kicontrol") && d.getSkills().hasSkill("kimanipulation") && d.getSkills().hasSkill("ki_infusion")).orElse(false);
    }

    /**
     * Spawns one child per call, ignoring childAmount, and uses the same m_6863_(true) setup as
     * copied children but sets only the race and parent tags. Stats are copied only when the
     * capability is present.
     */
    private static void createCustomRaceChild(ServerPlayer player, CreateNamekianEggPacket msg, String race, NpcRaceConfig.Profile profile) {
        // The same cooldown as the Namekian egg.
        long now = player.m_284548_().m_46467_();
        if (now < player.getPersistentData().m_128454_(COOLDOWN)) {
            player.m_5661_(Component.m_237113_("You must wait before creating another child."), true);
            return;
        }
        Villager child = EntityType.f_20492_.m_20615_(player.m_284548_());
        if (child == null) return;
        child.m_6863_(true);
        child.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0F);
        child.m_6593_(Component.m_237113_(msg.childName().isBlank() ? "Alien Child" : msg.childName()));
        child.getPersistentData().m_128359_("dmz_race", race);
        String mode = msg.offspringMode();
        // Only egg, magical or gender, in any letter case, are accepted from the client. MAGICAL
        // is stored as magical, while any other value, including an empty one, falls back to
        // profile.breedingMode().
        if (!"egg".equalsIgnoreCase(mode) && !"magical".equalsIgnoreCase(mode) && !"gender".equalsIgnoreCase(mode)) mode = profile.breedingMode();
        else mode = mode.toLowerCase();
        child.getPersistentData().m_128359_("dmz_custom_offspring_mode", mode);
        child.getPersistentData().m_128362_("dmz_child_parent", player.m_20148_());
        VillagerCharacterData.recordPlayerParent(child, player);
        player.getCapability(StatsCapability.INSTANCE).ifPresent(c -> {
            Stats s = c.getStats();
            VillagerStatsData.set(child, new VillagerStatsData.Values(s.getStrength(), s.getStrikePower(), s.getResistance(), s.getVitality(), s.getKiPower(), s.getEnergy(), s.getStrikePower(), s.getStrikePower(), 5,5,5,5,s.getKiPower(),5,s.getKiPower(),s.getKiPower(),s.getResistance()));
        });
        player.m_284548_().m_7967_(child);
        // The cooldown is written after the child is added, whether or not stats were copied.
        player.getPersistentData().m_128356_(COOLDOWN, now + COOLDOWN_TICKS);
        player.m_5661_(Component.m_237113_("Your " + mode + "-born custom-race child has arrived."), true);
    }

    public static boolean isNamekian(ServerPlayer player) {
        // False when the capability is absent; isNamekianRace also returns false for a null race
        // name.
        return player.getCapability(StatsCapability.INSTANCE).map(c -> isNamekianRace(c.getCharacter().getRaceName())).orElse(false);
    }

    private static boolean isNamekianRace(String raceName) {
        if (raceName == null) return false;
        String race = VillagerCharacterData.normalizeRace(raceName);
        // Any normalized name containing namek matches, for example namekian, namek or a longer
        // form around it.
        return "namekian".equals(race) || "namek".equals(race) || race.contains("namek");
    }

    private static boolean isBioAndroid(ServerPlayer player) {
        // The equals checks cover spellings without bioandroid as a substring, such as bio_android
        // or bio android.
        return player.getCapability(StatsCapability.INSTANCE).map(c -> { String r = VillagerCharacterData.normalizeRace(c.getCharacter().getRaceName()); return r.contains("bioandroid") || r.equals("bio_android") || r.equals("bio android"); }).orElse(false);
    }

    private static boolean isFrostDemon(ServerPlayer player) {
        return player.getCapability(StatsCapability.INSTANCE).map(c -> { String r = VillagerCharacterData.normalizeRace(c.getCharacter().getRaceName()); return r.contains("frostdemon") || r.equals("frost_demon") || r.equals("frost demon"); }).orElse(false);
    }

    private static String playerRace(ServerPlayer player) {
        // Gives "" when the capability is absent; create passes this value straight to
        // NpcRaceConfig.profile.
        return player.getCapability(StatsCapability.INSTANCE).map(c -> VillagerCharacterData.normalizeRace(c.getCharacter().getRaceName())).orElse("");
    }
}
