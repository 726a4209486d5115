/*
 * Lets a player spend training points on a villager: to buy a skill, to buy a race form and
 * optionally place it in HUD slot 1 to 3, or to switch the villager to a form it already owns.
 * handle runs on the server thread, finds the villager, works out its race from server data, and
 * looks each entry up in NpcSkillCatalog or DmzFormCatalog, so only the packet's type, group and
 * id steer the result. Payment goes through VillagerTPData.spendEffective, which draws on the
 * villager's own points before the sender's. Each change that succeeds ends in a sync to clients.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.NpcSkillCatalog;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerTPData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client to server: "skill", "form", "form_assign_slot_1".."3" or "activate_form". The name,
 * description, numbers and cost are what the client showed; the server takes them from its own
 * catalogs instead.
 */
public record TrainVillagerPacket(int entityId, String type, String group, String id, String name,
                                  String description, int power, int ki, int cooldown, int cost) {
    public static void encode(TrainVillagerPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        buf.m_130072_(packet.type == null ? "" : packet.type, 32);
        buf.m_130072_(packet.group == null ? "" : packet.group, 64);
        buf.m_130072_(packet.id == null ? "" : packet.id, 64);
        buf.m_130072_(packet.name == null ? "" : packet.name, 128);
        buf.m_130072_(packet.description == null ? "" : packet.description, 256);
        buf.writeInt(packet.power);
        buf.writeInt(packet.ki);
        buf.writeInt(packet.cooldown);
        buf.writeInt(packet.cost);
    }

    public static TrainVillagerPacket decode(FriendlyByteBuf buf) {
        // decode reads the fields in the exact order, and with the same string caps, that encode
        // writes them; changing one side alone misaligns every later field.
        return new TrainVillagerPacket(buf.readInt(), buf.m_130136_(32), buf.m_130136_(64), buf.m_130136_(64),
                buf.m_130136_(128), buf.m_130136_(256), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt());
    }

    /** Plays the transformation animation to everyone tracking the villager, then syncs it. */
    public static void playTransformation(Villager villager, String animation) {
        NetworkHandler.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager),
                new VillagerMeleeAnimationPacket(villager.m_19879_(), animation, 1.0F, 14)
        );
        NetworkHandler.sync(villager);
    }

    public static void handle(TrainVillagerPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            Villager villager = NetworkHandler.nearbyVillager(sender, packet.entityId);
            // Stops when no villager is found for the sender, or when isAnotherParentsChild
            // refuses this sender.
            if (villager == null || NetworkHandler.isAnotherParentsChild(sender, villager)) {
                return;
            }
            // Forms are looked up under the race the server sees, normalized, not under any race
            // the client sends.
            String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
            switch (packet.type) {
                case "skill" -> {
                    NpcSkillCatalog.Entry entry = NpcSkillCatalog.all().stream()
                            .filter(skill -> skill.id().equals(packet.id)).findFirst().orElse(null);
                    // A skill the villager already knows is refused before payment, so a repeated
                    // packet cannot charge twice. When spendEffective refuses, no points leave the
                    // villager or the player.
                    if (entry == null || VillagerTrainingData.hasSkill(villager, entry.id())
                            || !VillagerTPData.spendEffective(villager, sender, entry.cost())) {
                        return;
                    }
                    VillagerTrainingData.addSkill(villager, new VillagerTrainingData.Skill(entry.id(), entry.name(),
                            entry.description(), entry.power(), entry.ki(), entry.cooldown()));
                }
                case "form", "form_assign_slot_1", "form_assign_slot_2", "form_assign_slot_3" -> {
                    // The slot is the type's last digit: "form_assign_slot_2" gives '2' - '0' = 2,
                    // while plain "form" gives 0, which means buy without placing.
                    int slot = packet.type.equals("form") ? 0 : packet.type.charAt(packet.type.length() - 1) - '0';
                    DmzFormCatalog.Entry entry = DmzFormCatalog.find(race, packet.group, packet.id);
                    // HUD slots hold race forms only, as the forms screen lists them.
                    if (entry == null || (slot > 0 && entry.stack())) {
                        return;
                    }
                    // A form the villager already owns is not charged again, so assigning it to a
                    // slot is free.
                    if (!VillagerTrainingData.hasForm(villager, entry.group(), entry.id())) {
                        if (!VillagerTPData.spendEffective(villager, sender, entry.cost())) {
                            return;
                        }
                        VillagerTrainingData.addForm(villager, entry.group(), entry.id());
                    }
                    if (slot > 0) {
                        VillagerTrainingData.setHudForm(villager, slot, entry.group(), entry.id());
                    }
                }
                case "activate_form" -> {
                    DmzFormCatalog.Entry entry = DmzFormCatalog.find(race, packet.group, packet.id);
                    // Only an owned form can be activated, and activation costs nothing.
                    if (entry == null || !VillagerTrainingData.hasForm(villager, entry.group(), entry.id())) {
                        return;
                    }
                    VillagerCharacterData.setActiveForm(villager, entry.group(), entry.id());
                    // playTransformation syncs the villager itself.
                    playTransformation(villager, DmzFormCatalog.animation(race, entry.group(), entry.id()));
                    // Returning here skips the shared sync at the end, so the villager is not
                    // synced twice.
                    return;
                }
                default -> {
                    // An unknown type changes nothing and skips the sync.
                    return;
                }
            }
            NetworkHandler.sync(villager);
        });
        context.setPacketHandled(true);
    }
}
