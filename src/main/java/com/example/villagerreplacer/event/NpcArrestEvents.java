/*
 * Runs a village arrest and trial of a player as a stage machine whose state lives in the player's
 * persistent data: the STAGE string, the START tick of the current stage, an UNTIL deadline, and
 * the UUIDs of the judge and escort villagers. A trial begins at beginSubdual, or at
 * captureOutcast when a guard reaches a returning outcast. The tick handler then moves it through
 * SUBDUE, ESCORT, GATHER and COURT, then to PRISON or EXECUTE. Seating uses markers of the nearest
 * court and falls back to an arc around the judge. Other handlers limit damage, block the
 * prisoner's attacks and clear the trial on respawn.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.CourtSavedData;
import com.example.villagerreplacer.data.NpcCrimeData;
import com.example.villagerreplacer.data.NpcNotorietyData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerRoyaltyData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatResponsePacket;
import com.example.villagerreplacer.network.TrainVillagerPacket;
import com.example.villagerreplacer.network.VillagerMeleeAnimationPacket;
import com.example.villagerreplacer.network.VillagerReplacerClientSync;
import com.example.villagerreplacer.network.VillagerSyncPayload;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcArrestEvents {
    /**
     * These are player persistent-data keys. STAGE is blank outside a trial. START is reset at
     * every stage change, so stage timers count from it. UNTIL is set only at arrest, capture and
     * prison, so it spans several stages. OUTCAST outlives a trial.
     */
    public static final String JUDGE = "dmz_trial_judge";
    public static final String ESCORT = "dmz_trial_escort";
    public static final String START = "dmz_trial_start";
    public static final String STAGE = "dmz_trial_stage";
    public static final String UNTIL = "dmz_trial_until";
    public static final String OUTCAST = "dmz_village_outcast";
    private NpcArrestEvents(){}

    /**
     * Does nothing if a trial is already running. The judge is the nearest judge within 96 blocks,
     * else the given villager. The escort is the nearest guard, else the judge, so both UUIDs get
     * filled. No later stage before prison resets UNTIL, so 1800 ticks (90 seconds at 20 ticks per
     * second) bounds the whole path to sentencing.
     */
    public static void beginSubdual(ServerPlayer player, Villager judgeVillager){
        if(player.getPersistentData().contains(STAGE)) return;
        Villager judge=findOfficial(player,"dmz_village_judge",judgeVillager);
        Villager escort=findOfficial(player,"dmz_village_guard",judge);
        CompoundTag data=player.getPersistentData(); long now=player.serverLevel().getGameTime();
        data.putUUID(JUDGE,judge.getUUID()); data.putUUID(ESCORT,escort.getUUID()); data.putString(STAGE,"SUBDUE");
        data.putLong(START,now); data.putLong(UNTIL,now+1800);
        // Only guards are set on the player; judges returned by officials keep their targets.
        for(Villager v:officials(player)) if(v.getPersistentData().getBoolean("dmz_village_guard")){v.setTarget(player); v.getPersistentData().putString("dmz_current_task","Subduing prisoner");}
        player.sendSystemMessage(Component.literal(escort.getName().getString()+": Stop resisting! You are under arrest.").withStyle(ChatFormatting.RED));
    }

    /**
     * In PRISON every hurt event is cancelled. In SUBDUE damage is cut so health stays at or above
     * max(2, 20% of max health). With 20 max health the floor is 4, so an 8-point hit at 10 health
     * becomes 6. At or below the floor the damage is 0. Other stages, EXECUTE included, are not
     * limited.
     */
    @SubscribeEvent public static void protectFromDeath(LivingHurtEvent event){
        if(!(event.getEntity() instanceof ServerPlayer player)) return;
        String stage=player.getPersistentData().getString(STAGE);
        if("PRISON".equals(stage)){ event.setCanceled(true); return; }
        if(!"SUBDUE".equals(stage)) return;
        float lowest=Math.max(2.0F,player.getMaxHealth()*0.2F);
        event.setAmount(Math.max(0.0F,Math.min(event.getAmount(),player.getHealth()-lowest)));
    }

    /**
     * Each stage timer uses waited, the ticks since START. Checks for an exact value, such as
     * waited == 80, rely on this running every tick.
     */
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event){
        if(event.phase!=TickEvent.Phase.END||!(event.player instanceof ServerPlayer player)) return;
        CompoundTag data=player.getPersistentData(); String stage=data.getString(STAGE);
        if(stage.isBlank()){ if(data.getBoolean(OUTCAST)) tickOutcast(player); return; }
        long now=player.serverLevel().getGameTime();
        long waited=now-data.getLong(START);
        // UNTIL is the overall deadline for the current stage. PRISON is excluded because there
        // UNTIL marks the end of the sentence, which the PRISON branch handles itself, and EXECUTE
        // because it ends only with death or respawn.
        if(now>data.getLong(UNTIL)&&!stage.equals("PRISON")&&!stage.equals("EXECUTE")){clear(player);return;}
        // Leaving the village while being subdued or escorted counts as escaping
        if((stage.equals("SUBDUE")||stage.equals("ESCORT"))&&!player.serverLevel().isVillage(player.blockPosition())){becomeOutcast(player);return;}
        // get returns null for a missing or non-villager entity, and no stage can continue without
        // both villagers.
        Villager judge=get(player,JUDGE), escort=get(player,ESCORT); if(judge == null || escort == null){clear(player);return;}
        if(stage.equals("SUBDUE")){
            // Subdual ends at the first of three events: the escort comes within about 1.76 blocks
            // (squared 3.1), health falls to 25% of max, or 200 ticks pass. The damage floor keeps
            // the 25% mark reachable: at 20 max health the floor is 4 and the mark is 5.
            if(escort.distanceToSqr(player) > 3.1D && player.getHealth()>player.getMaxHealth()*0.25F && waited < 200){
                return;
            }
            for(Villager v:officials(player)) v.setTarget(null);
            escort.setItemInHand(InteractionHand.MAIN_HAND,new ItemStack(Items.LEAD));
            data.putString(STAGE,"ESCORT"); data.putLong(START,now);
            player.sendSystemMessage(Component.literal(escort.getName().getString()+": You're coming with us. The Judge will decide your punishment.").withStyle(ChatFormatting.GOLD));
        } else if(stage.equals("ESCORT")){
            player.setSprinting(false); CourtSavedData.Court court=court(player);
            // The courtanchor marker is used when present; otherwise the escort walks to the
            // judge.
            BlockPos target=court!=null&&court.marker("courtanchor")!=null?court.marker("courtanchor"):judge.blockPosition();
            if(waited % 10 == 0) escort.getNavigation().moveTo(target.getX()+0.5,target.getY(),target.getZ()+0.5,1.05D);
            // The escort arrives when within 4 blocks (squared 16). After 600 ticks the court
            // opens wherever the escort is.
            if(escort.distanceToSqr(target.getX()+0.5,target.getY(),target.getZ()+0.5)<16.0D || waited>600L){
                escort.getNavigation().stop(); escort.setItemInHand(InteractionHand.MAIN_HAND,ItemStack.EMPTY);
                prepareCourt(player,judge,court); data.putString(STAGE,"GATHER"); data.putLong(START,now);
                announce(player,judge,"Everyone, take your assigned places! Court is now in session.",ChatFormatting.GOLD);
                seatCourt(player,judge);
            }
        } else if(stage.equals("GATHER")){
            player.setSprinting(false);
            // Every 20 ticks, any villager more than about 1.22 blocks from its seat gets a new
            // path.
            if(waited % 20 == 0) seatCourt(player,judge);
            // If the crowd never settles, the UNTIL check ends the trial instead.
            if(crowdReady(player,judge)){ data.putString(STAGE,"COURT"); data.putLong(START,now); announce(player,judge,"The court is assembled. We will now hear the charges.",ChatFormatting.GOLD);}
        } else if(stage.equals("COURT")){
            player.setSprinting(false);
            CourtSavedData.Court court=court(player);
            // The player is pulled back once more than 2 blocks (squared 4) from the player
            // marker.
            if(court != null && court.marker("player") != null && player.distanceToSqr(court.marker("player").getX()+0.5,court.marker("player").getY(),court.marker("player").getZ()+0.5)>4) player.teleportTo(court.marker("player").getX()+0.5,court.marker("player").getY(),court.marker("player").getZ()+0.5);
            if(waited % 20 == 0) seatCourt(player,judge);
            if(waited == 80) announce(player,judge,"You stand accused of "+NpcCrimeData.summary(player)+".",ChatFormatting.YELLOW);
            // Notoriety of 6 or more means execution now. A value of 4 or 5 means prison, then
            // execution. Anything lower means prison only.
            if(waited == 150){
                int notoriety=NpcNotorietyData.get(player);
                if(notoriety >= 6){ announce(player,judge,"Your notoriety warrants immediate execution.",ChatFormatting.RED); beginExecution(player,judge,now); }
                else if(notoriety >= 4){ announce(player,judge,"You have five minutes in prison before execution.",ChatFormatting.RED); beginPrison(player,now,true); }
                else { announce(player,judge,"You are sentenced to three minutes in prison.",ChatFormatting.GOLD); beginPrison(player,now,false); }
            }
        } else if(stage.equals("PRISON")){
            player.setSprinting(false); CourtSavedData.Court court=court(player);
            if(court != null && court.marker("player") != null){ BlockPos p=court.marker("player"); if(player.distanceToSqr(p.getX()+0.5,p.getY(),p.getZ()+0.5)>4) player.teleportTo(p.getX()+0.5,p.getY(),p.getZ()+0.5); }
            // Here UNTIL marks the end of the sentence set by beginPrison. It is 6000 ticks (five
            // minutes) when execution follows and 3600 (three minutes) otherwise.
            if(now>=data.getLong(UNTIL)){
                if(data.getBoolean("dmz_prison_execution")){ data.remove("dmz_prison_execution"); announce(player,judge,"Your sentence is complete. Execution will proceed.",ChatFormatting.RED); beginExecution(player,judge,now); }
                else { player.sendSystemMessage(Component.literal("Your three-minute sentence is complete.").withStyle(ChatFormatting.GREEN)); clear(player); }
            }
        } else if(stage.equals("EXECUTE")){
            player.setSprinting(false);
            if(waited % 20 == 0) seatCourt(player,judge);
            // After a 40-tick pause, a blow lands every 12 ticks for max(6, max health / 6). That
            // is 6 damage at 20 max health and 10 at 60. The source entity is the villager, so
            // blockAttack does not cancel it.
            if(waited >= 40 && waited % 12 == 0){
                Villager executioner=findExecutioner(player,judge);
                executioner.swing(InteractionHand.MAIN_HAND);
                NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(()->executioner), new VillagerMeleeAnimationPacket(executioner.getId(), "punch", 1.0F, 12));
                player.hurt(player.serverLevel().damageSources().mobAttack(executioner), Math.max(6.0F, player.getMaxHealth()/6.0F));
            }
            // Death ends the trial here; respawn also clears it.
            if(!player.isAlive()) clear(player);
        }
    }

    /**
     * Without a court, every other living villager within 28 blocks walks to a point 6 blocks from
     * the judge. The points lie on an arc from 0.35π to 1.65π radians, leaving the +X side open.
     * Three witnesses get 0.35π, π and 1.65π. A single witness gets 0.35π because the divisor is
     * held at 1.
     */
    private static void circle(ServerPlayer player, Villager judge){
        List<Villager> witnesses=player.serverLevel().getEntitiesOfClass(Villager.class,judge.getBoundingBox().inflate(28),v->v!=judge&&v.isAlive());
        int total=Math.max(1,witnesses.size());
        for(int i=0;i<witnesses.size();i++){
            Villager witness=witnesses.get(i);
            // spread witnesses along an arc around the judge
            double angle=Math.PI*0.35+Math.PI*1.3*(i/(double)Math.max(1,total-1));
            double x=judge.getX()+Math.cos(angle)*6.0, z=judge.getZ()+Math.sin(angle)*6.0;
            witness.setTarget(null); witness.getNavigation().moveTo(x,judge.getY(),z,0.9D);
            witness.getPersistentData().putString("dmz_current_task","Watching the trial");
        }
    }

    private static CourtSavedData.Court court(ServerPlayer player){ return CourtStructureEvents.nearest(player.serverLevel(),player.blockPosition()); }
    private static void prepareCourt(ServerPlayer player, Villager judge, CourtSavedData.Court court){
        // With a court, the judge and the player are moved only if their own markers exist.
        if(court==null) circle(player,judge); else { BlockPos j=court.marker("judge"); BlockPos p=court.marker("player"); if(j!=null) judge.teleportTo(j.getX()+0.5,j.getY(),j.getZ()+0.5); if(p!=null) player.teleportTo(p.getX()+0.5,p.getY(),p.getZ()+0.5); }
    }
    /**
     * Seats are handed out in order. Up to four guards take guard1–guard4 and up to two royal
     * guards take royalguard1–royalguard2. One villager takes the executioner seat. The rest fill
     * npc1 upward until 32 seats or the first missing marker. Sorting by UUID gives each villager
     * the same seat on repeated calls while the crowd is unchanged.
     */
    private static void seatCourt(ServerPlayer player, Villager judge){
        CourtSavedData.Court court=court(player); if(court==null){circle(player,judge);return;}
        List<Villager> all=player.serverLevel().getEntitiesOfClass(Villager.class,new AABB(court.origin()).inflate(72),v->v!=judge&&v.isAlive());
        all.sort(Comparator.comparing(v->v.getUUID()));
        Set<UUID> assigned=new HashSet<>();
        assignMarked(all,assigned,court,"dmz_village_guard","guard",4);
        assignMarked(all,assigned,court,VillagerRoyaltyData.ROYAL_GUARD,"royalguard",2);
        assignOne(all,assigned,court.marker("excutioneer"),"dmz_court_executioner");
        int witness=1;
        for(Villager v:all){ if(assigned.contains(v.getUUID())) continue; if(witness>32) break; BlockPos seat=court.marker("npc"+(witness++)); if(seat==null) break; moveSeat(v,seat); assigned.add(v.getUUID()); }
    }
    /**
     * n advances for each eligible villager even if its marker is missing, so limit caps marker
     * numbers tried, not villagers seated. If guard2 is missing, the second guard gets no guard
     * seat and can become a witness.
     */
    private static void assignMarked(List<Villager> all, Set<UUID> assigned, CourtSavedData.Court court, String tag, String prefix, int limit){
        int n=1; for(Villager v:all){ if(n>limit) break; if(assigned.contains(v.getUUID())||!v.getPersistentData().getBoolean(tag)) continue; BlockPos seat=court.marker(prefix+(n++)); if(seat!=null){moveSeat(v,seat); assigned.add(v.getUUID());}}
    }
    /**
     * Picks the first unassigned villager that is not a village guard and sets the tag
     * findExecutioner looks for. A royal guard that assignMarked left over can be chosen.
     */
    private static void assignOne(List<Villager> all, Set<UUID> assigned, BlockPos seat, String tag){
        if(seat==null) return; Villager v=all.stream().filter(x->!assigned.contains(x.getUUID())&&!x.getPersistentData().getBoolean("dmz_village_guard")).findFirst().orElse(null); if(v!=null){v.getPersistentData().putBoolean(tag,true); moveSeat(v,seat); assigned.add(v.getUUID());}
    }
    /**
     * The stored seat and the exact task string are what crowdReady checks, so both must stay in
     * step with it.
     */
    private static void moveSeat(Villager v,BlockPos seat){
        v.setTarget(null); v.getPersistentData().putInt("dmz_court_seat_x",seat.getX()); v.getPersistentData().putInt("dmz_court_seat_y",seat.getY()); v.getPersistentData().putInt("dmz_court_seat_z",seat.getZ()); v.getPersistentData().putString("dmz_current_task","Taking courtroom position");
        if(v.distanceToSqr(seat.getX()+0.5,seat.getY(),seat.getZ()+0.5)>1.5) v.getNavigation().moveTo(seat.getX()+0.5,seat.getY(),seat.getZ()+0.5,0.9);
        else v.getNavigation().stop();
    }
    /**
     * Without a court, the crowd is ready when every villager within 28 blocks of the judge is
     * within 9 blocks of it. With a court, every villager on the seating task must be within 1.5
     * blocks (squared 2.25) of its stored seat. An empty list counts as ready.
     */
    private static boolean crowdReady(ServerPlayer player, Villager judge){
        CourtSavedData.Court court=court(player); if(court==null){ for(Villager v:player.serverLevel().getEntitiesOfClass(Villager.class,judge.getBoundingBox().inflate(28),x->x!=judge&&x.isAlive())) if(v.distanceToSqr(judge)>81.0D) return false; return true; }
        List<Villager> seated=player.serverLevel().getEntitiesOfClass(Villager.class,new AABB(court.origin()).inflate(72),x->x!=judge&&x.isAlive()&&"Taking courtroom position".equals(x.getPersistentData().getString("dmz_current_task")));
        for(Villager s:seated){ CompoundTag d=s.getPersistentData(); if(s.distanceToSqr(d.getInt("dmz_court_seat_x")+0.5,d.getInt("dmz_court_seat_y"),d.getInt("dmz_court_seat_z")+0.5)>2.25) return false; }
        return true;
    }
    private static void tickOutcast(ServerPlayer player){
        if(!player.serverLevel().isVillage(player.blockPosition())||player.tickCount%5!=0) return;
        for(Villager g:player.serverLevel().getEntitiesOfClass(Villager.class,player.getBoundingBox().inflate(48),v->v.isAlive()&&v.getPersistentData().getBoolean("dmz_village_guard"))){
            g.setTarget(player); g.getPersistentData().putString("dmz_current_task","Catching returning outcast");
            // Capture starts a trial, so the loop stops at the first guard within 1.5 blocks.
            if(g.distanceToSqr(player)<=2.25){ captureOutcast(player,g); break; }
        }
    }
    /**
     * Skips subdual and escort and enters GATHER with a 2400-tick deadline. The catching guard is
     * the escort and also the fallback judge. OUTCAST stays set until clear ends the trial.
     */
    private static void captureOutcast(ServerPlayer player,Villager escort){
        Villager judge=findOfficial(player,"dmz_village_judge",escort); CompoundTag data=player.getPersistentData();
        data.putUUID(JUDGE,judge.getUUID()); data.putUUID(ESCORT,escort.getUUID()); data.putString(STAGE,"GATHER"); data.putLong(START,player.serverLevel().getGameTime()); data.putLong(UNTIL,player.serverLevel().getGameTime()+2400);
        for(Villager v:officials(player)) v.setTarget(null);
        prepareCourt(player,judge,court(player)); announce(player,judge,"The outcast has been caught. Everyone, take your courtroom places!",ChatFormatting.RED); seatCourt(player,judge);
    }
    /**
     * Clears only the trial keys, so the new crime record and the added notoriety point carry into
     * the next trial.
     */
    private static void becomeOutcast(ServerPlayer player){
        NpcCrimeData.add(player,"escaping village justice"); NpcNotorietyData.add(player,1,"escaped arrest"); player.getPersistentData().putBoolean(OUTCAST,true);
        player.sendSystemMessage(Component.literal("You escaped the arrest and are now an Outcast. Guards will arrest you if they physically catch you inside the village.").withStyle(ChatFormatting.DARK_RED));
        clearTrial(player,false);
    }
    private static void announce(ServerPlayer player,Villager speaker,String message,ChatFormatting color){player.sendSystemMessage(Component.literal(speaker.getName().getString()+": "+message).withStyle(color));}
    private static Villager findOfficial(ServerPlayer player,String tag,Villager fallback){return player.serverLevel().getEntitiesOfClass(Villager.class,player.getBoundingBox().inflate(96),v->v.isAlive()&&!v.isBaby()&&v.getPersistentData().getBoolean(tag)).stream().min(Comparator.comparingDouble(player::distanceToSqr)).orElse(fallback);}
    private static List<Villager> officials(ServerPlayer player){return player.serverLevel().getEntitiesOfClass(Villager.class,player.getBoundingBox().inflate(48),v->v.isAlive()&&(v.getPersistentData().getBoolean("dmz_village_guard")||v.getPersistentData().getBoolean("dmz_village_judge")));}
    /**
     * Returns null when the key is absent or the entity in the player's level is missing or not a
     * villager.
     */
    private static Villager get(ServerPlayer player,String key){if(!player.getPersistentData().hasUUID(key)) return null; return player.serverLevel().getEntity(player.getPersistentData().getUUID(key)) instanceof Villager v?v:null;}

    /**
     * A player in any trial stage cannot land an attack on anything.
     */
    @SubscribeEvent public static void blockAttack(LivingAttackEvent event){if(event.getSource().getEntity() instanceof ServerPlayer p&&!p.getPersistentData().getString(STAGE).isBlank()) event.setCanceled(true);}
    /**
     * Respawning also wipes crime records and outcast status.
     */
    @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent event){if(event.getEntity() instanceof ServerPlayer p) clear(p);}

    /**
     * The prompt is reduced to lowercase letters and single spaces: "Free me!!" and "please, free
     * me now" both match. Outside a trial it returns false and does nothing. A player with
     * permission level 2 is released. Anyone else goes straight to execution.
     */
    public static boolean handleFreedomRequest(ServerPlayer player, Villager visible, int chatId, String prompt){
        String text=prompt.toLowerCase(Locale.ROOT).replaceAll("[^a-z ]","").replaceAll("\\s+"," ").trim();
        if(!text.contains("free me") || player.getPersistentData().getString(STAGE).isBlank()) return false;
        Villager speaker=get(player,JUDGE); if(speaker==null) speaker=visible;
        if(player.hasPermissions(2)){ sendReply(player,speaker,chatId,"The server confirms your authority. You are free to go."); clear(player); }
        else { sendReply(player,speaker,chatId,"You hold no such authority. Execute him."); beginExecution(player,speaker,player.serverLevel().getGameTime()); }
        return true;
    }
    /**
     * EXECUTE has no deadline, so it lasts until death or respawn. The player is placed 2 blocks
     * from the executioner marker toward the judge marker. For markers at (0,64,0) and (3,64,4),
     * dx is 3, dz is 4 and the length is 5, so the player lands at (1.7,64,2.1). Without a judge
     * marker the offset is +Z. clearTrial later removes the judge's god form.
     */
    private static void beginExecution(ServerPlayer player,Villager judge,long now){
        player.getPersistentData().putString(STAGE,"EXECUTE"); player.getPersistentData().putLong(START,now); CourtSavedData.Court court=court(player); if(court!=null&&court.marker("excutioneer")!=null){BlockPos p=court.marker("excutioneer");BlockPos j=court.marker("judge");double dx=j==null?0:j.getX()-p.getX(),dz=j==null?1:j.getZ()-p.getZ();double len=Math.max(1.0,Math.sqrt(dx*dx+dz*dz));player.teleportTo(p.getX()+0.5+dx/len*2,p.getY(),p.getZ()+0.5+dz/len*2);} VillagerTrainingData.addForm(judge,"","god"); VillagerCharacterData.setActiveForm(judge,"","god"); TrainVillagerPacket.playTransformation(judge,"transform");
    }
    private static void beginPrison(ServerPlayer player,long now,boolean execution){CompoundTag d=player.getPersistentData(); d.putString(STAGE,"PRISON"); d.putLong(START,now); d.putLong(UNTIL,now+(execution?6000L:3600L)); d.putBoolean("dmz_prison_execution",execution); CourtSavedData.Court court=court(player); if(court!=null&&court.marker("player")!=null){BlockPos p=court.marker("player"); player.teleportTo(p.getX()+0.5,p.getY(),p.getZ()+0.5);}}
    private static Villager findExecutioner(ServerPlayer player,Villager fallback){return player.serverLevel().getEntitiesOfClass(Villager.class,player.getBoundingBox().inflate(64),v->v.isAlive()&&v.getPersistentData().getBoolean("dmz_court_executioner")).stream().findFirst().orElse(fallback);}
    private static void sendReply(ServerPlayer player,Villager speaker,int id,String text){NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(()->player),new NpcChatResponsePacket(id,speaker.getName().getString(),text));}
    /**
     * clear also wipes crime records and outcast status; clearTrial(false) keeps them. The UUIDs
     * are read before the keys are removed, so the escort loses its lead and target. The judge's
     * form is cleared and sent to clients tracking it.
     */
    private static void clear(ServerPlayer player){clearTrial(player,true);}private static void clearTrial(ServerPlayer player,boolean clearCrime){Villager escort=get(player,ESCORT), judge=get(player,JUDGE); if(escort!=null){escort.setItemInHand(InteractionHand.MAIN_HAND,ItemStack.EMPTY);escort.setTarget(null);} if(judge!=null){VillagerCharacterData.clearActiveForm(judge);sync(judge);} if(clearCrime){NpcCrimeData.clear(player); player.getPersistentData().remove(OUTCAST);} CompoundTag d=player.getPersistentData(); d.remove(JUDGE);d.remove(ESCORT);d.remove(START);d.remove(STAGE);d.remove(UNTIL);}private static void sync(Villager v){NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(()->v),new VillagerReplacerClientSync(v.getId(),VillagerSyncPayload.create(v)));}
}
