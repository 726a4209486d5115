/*
 * Builds the mod's single network channel and registers every packet type on it, numbering each in
 * call order. Client and server must both run register with the same list in the same order and
 * share the protocol string, or the connection is refused or packets are misread. It also holds
 * helpers the packet handlers share: finding a nearby villager by id, checking parentage stored in
 * the villager's persistent data, and pushing a villager's state to the players watching it.
 */
package com.example.villagerreplacer.network;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkHandler {
    /**
     * Compared by equals on both sides, so a peer reporting any other version is not accepted on
     * this channel.
     */
    private static final String PROTOCOL = "2";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("villager_replacer", "main"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
    /**
     * The next packet discriminator; register advances it once per message, so
     * UpdateChildDataPacket gets 0 and PlayerGroupSyncPacket gets 18. Calling register a second
     * time would continue from 19 rather than restart.
     */
    private static int id = 0;
    private NetworkHandler() {}

    /**
     * The villager a player's packet names, if it is in the player's level within 8 blocks;
     * otherwise null, and the packet is ignored.
     */
    static Villager nearbyVillager(ServerPlayer sender, int entityId) {
        // Null comes back for a null sender, for an id that is not a villager in the sender's
        // level, or for a villager beyond reach; 64.0 is 8 × 8, matching the 8-block limit above.
        if (sender == null || !(sender.m_284548_().m_6815_(entityId) instanceof Villager villager) || sender.m_20280_(villager) > 64.0D) return null;
        return villager;
    }

    /** True when the sender is the villager's recorded father or mother. */
    static boolean isParent(ServerPlayer sender, Villager villager) {
        CompoundTag data = villager.getPersistentData();
        // Each tag's presence is tested before its UUID is read and compared; a match on either
        // parent is enough, and a villager with neither tag never matches.
        return (data.m_128403_("dmz_father_uuid") && sender.m_20148_().equals(data.m_128342_("dmz_father_uuid")))
                || (data.m_128403_("dmz_mother_uuid") && sender.m_20148_().equals(data.m_128342_("dmz_mother_uuid")));
    }

    /**
     * True for a baby with a recorded father or mother when the sender is neither: such a child
     * takes orders only from its parent.
     */
    static boolean isAnotherParentsChild(ServerPlayer sender, Villager villager) {
        CompoundTag data = villager.getPersistentData();
        // A villager with no parent tags is never restricted here, whatever its age, and a parent
        // always passes because isParent is negated.
        return villager.m_6162_() && (data.m_128403_("dmz_father_uuid") || data.m_128403_("dmz_mother_uuid")) && !isParent(sender, villager);
    }

    /**
     * Sends the villager's state to the players tracking it.
     */
    static void sync(Villager villager) {
        // The packet pairs the villager's entity id with a payload built from its state at send
        // time, so call this after changing the persistent data, as GroupActionPacket does after a
        // promotion.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager), new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager)));
    }
    public static void register() {
        CHANNEL.registerMessage(id++, UpdateChildDataPacket.class, UpdateChildDataPacket::encode, UpdateChildDataPacket::decode, UpdateChildDataPacket::handle);
        // Messages given PLAY_TO_CLIENT are only accepted when travelling from server to client;
        // the others carry no direction restriction.
        CHANNEL.registerMessage(id++, VillagerReplacerClientSync.class, VillagerReplacerClientSync::encode, VillagerReplacerClientSync::decode, VillagerReplacerClientSync::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, UpdateVillagerAppearancePacket.class, UpdateVillagerAppearancePacket::encode, UpdateVillagerAppearancePacket::decode, UpdateVillagerAppearancePacket::handle);
        CHANNEL.registerMessage(id++, ProduceVillagerPacket.class, ProduceVillagerPacket::encode, ProduceVillagerPacket::decode, ProduceVillagerPacket::handle);
        CHANNEL.registerMessage(id++, TrainVillagerPacket.class, TrainVillagerPacket::encode, TrainVillagerPacket::decode, TrainVillagerPacket::handle);
        CHANNEL.registerMessage(id++, VillagerCommandPacket.class, VillagerCommandPacket::encode, VillagerCommandPacket::decode, VillagerCommandPacket::handle);
        CHANNEL.registerMessage(id++, UpdateVillagerClothingPacket.class, UpdateVillagerClothingPacket::encode, UpdateVillagerClothingPacket::decode, UpdateVillagerClothingPacket::handle);
        CHANNEL.registerMessage(id++, VillagerMeleeAnimationPacket.class, VillagerMeleeAnimationPacket::encode, VillagerMeleeAnimationPacket::decode, VillagerMeleeAnimationPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, VillagerKiAnimationPacket.class, VillagerKiAnimationPacket::encode, VillagerKiAnimationPacket::decode, VillagerKiAnimationPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, CreateNamekianEggPacket.class, CreateNamekianEggPacket::encode, CreateNamekianEggPacket::decode, CreateNamekianEggPacket::handle);
        CHANNEL.registerMessage(id++, RenameChildPacket.class, RenameChildPacket::encode, RenameChildPacket::decode, RenameChildPacket::handle);
        CHANNEL.registerMessage(id++, NpcChatRequestPacket.class, NpcChatRequestPacket::encode, NpcChatRequestPacket::decode, NpcChatRequestPacket::handle);
        CHANNEL.registerMessage(id++, NpcChatResponsePacket.class, NpcChatResponsePacket::encode, NpcChatResponsePacket::decode, NpcChatResponsePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, ActivateNpcConversationPacket.class, ActivateNpcConversationPacket::encode, ActivateNpcConversationPacket::decode, ActivateNpcConversationPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, RelationshipActionPacket.class, RelationshipActionPacket::encode, RelationshipActionPacket::decode, RelationshipActionPacket::handle);
        CHANNEL.registerMessage(id++, RelationshipStatePacket.class, RelationshipStatePacket::encode, RelationshipStatePacket::decode, RelationshipStatePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SetPlayerGenderPacket.class, SetPlayerGenderPacket::encode, SetPlayerGenderPacket::decode, SetPlayerGenderPacket::handle);
        CHANNEL.registerMessage(id++, GroupActionPacket.class, GroupActionPacket::encode, GroupActionPacket::decode, GroupActionPacket::handle);
        // New messages belong after this one: appending keeps every earlier number, while
        // inserting shifts all that follow.
        CHANNEL.registerMessage(id++, PlayerGroupSyncPacket.class, PlayerGroupSyncPacket::encode, PlayerGroupSyncPacket::decode, PlayerGroupSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}
