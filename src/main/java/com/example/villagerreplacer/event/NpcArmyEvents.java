/*
 * Keeps recruited villagers tied to their online owner on each server tick: following across
 * dimensions and into space pods, training, squad leading and planet claiming. Recruits are found
 * by two persistent-data entries, a recruited flag and an owner UUID, and rank and order flags in
 * the same data choose which routines run for each one. A sync packet on login gives the client
 * the player's group. Pods created for recruits are tagged with the villager's UUID, and recovery
 * uses that tag to tell them from other pods.
 */
package com.example.villagerreplacer.event;

import com.dragonminez.common.init.MainEntities;
import com.dragonminez.common.init.entities.SpacePodEntity;
import com.example.villagerreplacer.data.NpcSkillCatalog;
import com.example.villagerreplacer.data.PlayerGroupData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.network.PlayerGroupSyncPacket;

import java.util.List;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Maintains recruited NPC armies. */
@Mod.EventBusSubscriber(modid = "villager_replacer")
public final class NpcArmyEvents {
    private NpcArmyEvents() {}

    /** The player's client gets the player's group on logging in. */
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) PlayerGroupSyncPacket.sendTo(player);
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase only. Each level's entities are copied
        // first, since recruits leave it and pods join it during the loop.
        if (event.phase != TickEvent.Phase.END) return;
        // Recruits whose owner is offline are skipped, so they stay where they are until the owner
        // returns.
        for (ServerLevel level : event.getServer().getAllLevels())
            for (Entity entity : StreamSupport.stream(level.getAllEntities().spliterator(), false).toList())
                if (entity instanceof Villager npc && npc.getPersistentData().getBoolean("dmz_army_recruited")
                        && npc.getPersistentData().hasUUID("dmz_army_owner")) {
                    UUID ownerId = npc.getPersistentData().getUUID("dmz_army_owner");
                    ServerPlayer owner = event.getServer().getPlayerList().getPlayer(ownerId);
                    if (owner == null) continue;
                    mirrorTravel(npc, owner);
                    // NPCs with a claim order try to claim the planet once per second.
                    if (npc.getPersistentData().getBoolean("dmz_army_claim_order")
                            && event.getServer().getTickCount()%20 == 0) tryClaim(npc, owner);
                    // Rank 2 recruits teach once every 1200 of their own ticks. Rank 3 recruits
                    // lead, and leadSquad throttles itself to every 20 ticks.
                    if (npc.getPersistentData().getInt("dmz_group_rank") == 2 && npc.tickCount%1200 == 0)
                        trainClass(level, npc, owner);
                    if (npc.getPersistentData().getInt("dmz_group_rank") == 3) leadSquad(level, npc, owner);
                }
    }

    /**
     * The teacher needs the owner in the same dimension and a non-empty training list from the
     * owner's group data. Every villager of the same owner within 16 blocks walks into a grid
     * seven wide, with rows 2 blocks apart, starting at x-3, z+3 from the teacher; the ninth
     * student (index 8) goes to x-2, z+5. Each requested entry is trimmed and compared
     * case-insensitively with catalog ids and names.
     */
    private static void trainClass(ServerLevel level, Villager teacher, ServerPlayer owner) {
        if (!level.dimension().equals(owner.level().dimension())) return;
        List<String> wanted = PlayerGroupData.training(owner);
        if (wanted.isEmpty()) return;
        List<Villager> students = level.getEntitiesOfClass(Villager.class,
                teacher.getBoundingBox().inflate(16.0),
                other -> other != teacher && other.getPersistentData().hasUUID("dmz_army_owner")
                        && owner.getUUID().equals(other.getPersistentData().getUUID("dmz_army_owner")));
        int index = 0;
        for (Villager student : students) {
            student.getNavigation().moveTo(teacher.getX()-3+(index%7), teacher.getY(),
                    teacher.getZ()+3+(index/7*2), 1.0);
            index++;
            for (String requested : wanted) for (NpcSkillCatalog.Entry entry : NpcSkillCatalog.all())
                if (entry.id().equalsIgnoreCase(requested.trim()) || entry.name().equalsIgnoreCase(requested.trim())) {
                    VillagerTrainingData.addSkill(student, new VillagerTrainingData.Skill(entry.id(),
                            entry.name(), entry.description(), entry.power(), entry.ki(), entry.cooldown())); break;
                }
            student.getPersistentData().putString("dmz_current_task", "Training with " + teacher.getName().getString());
        }
    }

    /**
     * Same-owner villagers within 32 blocks are handled in the order the search returns them. An
     * idle follower walks to the leader. A follower that already has a target does not move, and
     * passes that target to the leader if the leader has none.
     */
    private static void leadSquad(ServerLevel level, Villager leader, ServerPlayer owner) {
        if (leader.tickCount%20 != 0) return;
        int recruits=0;
        for (Villager follower : level.getEntitiesOfClass(Villager.class,
                leader.getBoundingBox().inflate(32.0),
                other -> other != leader && other.getPersistentData().hasUUID("dmz_army_owner")
                        && owner.getUUID().equals(other.getPersistentData().getUUID("dmz_army_owner")))) {
            // recruits is compared before it is increased, so the ninth follower hits the break
            // and only eight are handled.
            if (recruits++ >= 8) break;
            if (follower.getTarget() == null) follower.getNavigation().moveTo(leader, 1.0);
            else if (leader.getTarget() == null) leader.setTarget(follower.getTarget());
            follower.getPersistentData().putString("dmz_current_task", "Following squad leader");
        }
    }

    /**
     * Three cases: the owner is in another level, the owner rides a pod (matched by class name),
     * or neither.
     */
    private static void mirrorTravel(Villager npc, ServerPlayer owner) {
        boolean shouldPilot=owner.getVehicle()!=null&&owner.getVehicle().getClass().getName().equals(
                "com.dragonminez.common.init.entities.SpacePodEntity");
        if(npc.level()!=owner.level()){
            recoverPod(npc);
            // changeDimension returns the entity in the new level, and only that entity is placed
            // 2 blocks from the owner. A plain teleporter brings it into any dimension; the game's
            // own finds an entry point only through a portal or the End.
            if(npc.changeDimension(owner.serverLevel(),new ITeleporter(){}) instanceof Villager traveller){
                traveller.moveTo(owner.getX()+2,owner.getY(),owner.getZ()+2,owner.getYRot(),0); if(shouldPilot) deployPod(traveller,owner);}
            return;
        }
        if(shouldPilot){
            // Follow the owner's pod in a pod of the NPC's own, flying in formation behind it.
            SpacePodEntity followingPod=deployPod(npc,owner);
            npc.getPersistentData().putBoolean("dmz_army_pod_deployed",true);
            npc.getPersistentData().putString("dmz_current_task","Following commander by space pod");
            Entity playerPod=owner.getVehicle(); if(followingPod==null||playerPod==null) return;
            followingPod.setNoGravity(true); followingPod.fallDistance=0f;
            // Each recruit gets a fixed lateral slot from its UUID hash, from -2 to 2, with slots
            // 2.2 blocks apart. The target point is 5 blocks behind the owner's pod along its look
            // vector and 1 block up, shifted sideways along (-look.z, look.x). Facing +z with slot
            // 1, it lies at x-2.2, z-5 from the pod.
            int slot=Math.floorMod(npc.getUUID().hashCode(),5)-2;
            double spread=slot*2.2; Vec3 look=playerPod.getLookAngle();
            double x=playerPod.getX()-look.x*5-look.z*spread,y=playerPod.getY()+1.0,
                    z=playerPod.getZ()-look.z*5+look.x*spread;
            double dx=x-followingPod.getX(),dy=y-followingPod.getY(),dz=z-followingPod.getZ();
            double distance=Math.sqrt(dx*dx+dy*dy+dz*dz);
            // Beyond 64 blocks the pod jumps to the point. Nearer, it closes a fraction of the gap
            // each tick: horizontally distance*0.045 held between 0.12 and 0.42 (distance 4 gives
            // 0.18, distance 20 gives 0.42), vertically |dy|*0.18 held between 0.35 and 0.85.
            if(distance>64.0) followingPod.teleportTo(x,y,z);
            else {
                double xz=Math.min(0.42,Math.max(0.12,distance*0.045));
                double ySpeed=Math.min(0.85,Math.max(0.35,Math.abs(dy)*0.18));
                followingPod.setPos(followingPod.getX()+dx*xz,followingPod.getY()+dy*ySpeed,
                    followingPod.getZ()+dz*xz);
                // The owner's pod velocity is copied with its downward part cut to zero.
                followingPod.setDeltaMovement(playerPod.getDeltaMovement().x,
                    Math.max(0.0,playerPod.getDeltaMovement().y),
                    playerPod.getDeltaMovement().z);
            }
            followingPod.getLookControl().setLookAt(playerPod,90,90);
            // hurtMarked makes the server send the pod's new motion to clients.
            followingPod.hurtMarked=true; followingPod.hasImpulse=true;
            return;
        }
        // When the owner is no longer in a pod, the recruit's own pod is removed and the flag
        // cleared, so this runs once per landing.
        if(npc.getPersistentData().getBoolean("dmz_army_pod_deployed")){
            recoverPod(npc); npc.getPersistentData().remove("dmz_army_pod_deployed");
            npc.getPersistentData().putString("dmz_current_task","Space pod recovered; following commander");}
        // Teleport followers that fall too far behind the owner.
        if(!shouldPilot&&npc.distanceToSqr(owner)>9216.0) npc.teleportTo(owner.getX()+2,owner.getY(),owner.getZ()+2);
    }

    /**
     * Returns the pod the NPC already rides, or spawns a tagged pod 0.2 blocks above it facing the
     * owner's yaw and forces the NPC in. It returns null if creation or spawning fails, and the
     * piloting branch then returns before formation flying.
     */
    private static SpacePodEntity deployPod(Villager npc, ServerPlayer owner) {
        if(npc.getVehicle() instanceof SpacePodEntity pod) return pod;
        if(!(npc.level() instanceof ServerLevel level)) return null;
        SpacePodEntity created=MainEntities.SPACE_POD.get().create(level);
        if(created==null) return null;
        created.moveTo(npc.getX(),npc.getY()+0.2,npc.getZ(),owner.getYRot(),0);
        created.setNoGravity(true); created.fallDistance=0f;
        created.getPersistentData().putUUID("dmz_army_pod_npc",npc.getUUID());
        created.setOpenNave(false); if(!level.addFreshEntity(created)) return null;
        npc.startRiding(created,true); return created;
    }

    /**
     * A pod is discarded only if its tag matches this villager's UUID, so a pod placed by anything
     * else is kept.
     */
    private static void recoverPod(Villager npc) {
        if(npc.getVehicle() instanceof SpacePodEntity pod&&
                pod.getPersistentData().hasUUID("dmz_army_pod_npc")&&npc.getUUID().equals(
                pod.getPersistentData().getUUID("dmz_army_pod_npc"))){npc.stopRiding();pod.discard();}
    }

    /**
     * Runs only while the owner is in the dimension named dmzsuper:planet_surface and has a
     * nonzero planet id under either of two keys. It calls setPlanetStatus with status 2 and the
     * owner's name and UUID. On success the claim order is cleared and the owner is told. If the
     * reflective call fails, the exception is swallowed, the order stays, and the claim is tried
     * again a second later.
     */
    private static void tryClaim(Villager npc, ServerPlayer owner) {
        // The deep-space planet data is reached reflectively so that mod stays optional.
        if (!owner.level().dimension().location().toString().equals("dmzsuper:planet_surface")) return;
        long id=owner.getPersistentData().getLong("NoeaDeepSpacePlanetId");
        if(id==0L) id=owner.getPersistentData().getLong("noea_deep_space_planet_id");
        if(id==0L) return;
        try{Class<?> data=Class.forName("com.butterjaffa.noeabosses.DeepSpaceSavedData");
            Object saved=data.getMethod("get",ServerLevel.class).invoke(null,owner.serverLevel());
            data.getMethod("setPlanetStatus",long.class,int.class,String.class,String.class,double.class)
                .invoke(saved,id,2,owner.getGameProfile().getName(),owner.getUUID().toString(),0.0d);
            npc.getPersistentData().remove("dmz_army_claim_order");
            owner.displayClientMessage(Component.literal("Your army has claimed this planet for "+owner.getGameProfile().getName()+"."),false);}catch(ReflectiveOperationException ignored){}
    }
}
