/*
 * Starts short chat exchanges between idle villagers standing near each other and shows the lines
 * to nearby players. The tick handler gates each villager and picks the closest eligible partner.
 * It then puts both on a shared cooldown, records their task, raises friendship both ways and gets
 * lines from the dialogue service or from the scripted conversation method. schedule spaces the
 * lines out, and speak delivers each one on the server thread unless the speaker died or the pair
 * drifted apart. The cooldown is kept in each villager's persistent data under one key, which both
 * the starter and the partner filter read.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.NpcDialogueConfig;
import com.example.villagerreplacer.data.NpcDialogueService;
import com.example.villagerreplacer.data.NpcFriendshipData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Pairs up idle nearby villagers for short ambient conversations. */
@Mod.EventBusSubscriber(modid="villager_replacer", bus=Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcAmbientConversationEvents {
    /**
     * Persistent-data key holding the game time before which a villager may not start or join a
     * conversation. An absent key reads as 0, so a new villager is free at once.
     */
    private static final String NEXT_TALK="dmz_next_ambient_talk";

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event){
        // Each villager passes this gate only once per 100 ticks, at an offset of its entity id
        // modulo 100, which spreads the checks over ticks; id 205 checks when tickCount%100 is 5.
        if(!(event.getEntity() instanceof Villager v)||v.level().isClientSide||v.isSleeping()||v.getTarget()!=null||
                v.getPersistentData().getBoolean("dmz_civilian_hiding")||v.tickCount%100!=Math.floorMod(v.getId(),100)||
                !(v.level() instanceof ServerLevel level)) return;
        long now=level.getGameTime();
        // Past the cooldown, only one check in six goes on, so a free villager starts talking
        // about once every 600 ticks on average.
        if(now<v.getPersistentData().getLong(NEXT_TALK)||v.getRandom().nextInt(6)!=0) return;
        // The partner is the nearest living villager in the block box grown by 7 each way that is
        // also awake, untargeted, not hiding and off cooldown; with none found the result is null.
        Villager partner=level.getEntitiesOfClass(Villager.class,new AABB(v.blockPosition()).inflate(7),o->o!=v&&o.isAlive()&&
                !o.isSleeping()&&o.getTarget()==null&&!o.getPersistentData().getBoolean("dmz_civilian_hiding")&&
                now>=o.getPersistentData().getLong(NEXT_TALK)).stream().min(Comparator.comparingDouble(v::distanceToSqr)).orElse(null);
        // Only the villager whose UUID compares lower or equal starts the exchange, so when two
        // villagers pick each other on their own checks just one conversation begins.
        if(partner==null||v.getUUID().compareTo(partner.getUUID())>0) return;

        // The 1200-tick cooldown (one minute at 20 ticks a second) is set on both villagers, so
        // neither is picked by another villager meanwhile.
        long until=now+1200L;
        v.getPersistentData().putLong(NEXT_TALK,until); partner.getPersistentData().putLong(NEXT_TALK,until);
        v.getPersistentData().putString("dmz_current_task","Talking with "+partner.getName().getString());
        partner.getPersistentData().putString("dmz_current_task","Talking with "+v.getName().getString());
        NpcFriendshipData.add(v,partner,5); NpcFriendshipData.add(partner,v,5);

        // The dialogue service is called off the server thread, and the lines come back to the
        // server thread before scheduling; the return stops the scripted lines from also being
        // sent. Names, jobs and the scripted fallback are read here, on the server thread.
        if(NpcDialogueConfig.get().enabled){
            String vName=v.getName().getString(),pName=partner.getName().getString();
            String vJob=VillagerCivilizationData.getJob(v).displayName(),pJob=VillagerCivilizationData.getJob(partner).displayName();
            // The scripted lines are built before the async call because aiConversation falls back
            // to them when the service gives fewer than two usable lines.
            java.util.List<String> scripted=conversation(v,partner);
            CompletableFuture.supplyAsync(()->aiConversation(vName,vJob,pName,pJob,scripted)).thenAccept(lines->level.getServer().execute(()->
                    schedule(level,v,partner,lines)));
            return;
        }
        // With the service disabled, the scripted lines are scheduled at once on the current
        // thread.
        schedule(level,v,partner,conversation(v,partner));
    }

    /**
     * Line i is released after i times 1200 milliseconds of real time, not game ticks, so a
     * four-line chat ends after 3.6 seconds. Even indices are spoken by a and odd ones by b, so
     * the first villager opens and they alternate.
     */
    private static void schedule(ServerLevel level,Villager a,Villager b,java.util.List<String> lines){
        for(int i=0;i<lines.size();i++){
            final int index=i;
            CompletableFuture.delayedExecutor(i*1200L,TimeUnit.MILLISECONDS).execute(()->level.getServer().execute(()->
                    speak(level,a,b,lines.get(index),index%2==0)));
        }
    }

    /**
     * The reply is split on line breaks, with carriage returns turned into newlines first, and
     * blank lines or ones starting with the two listed phrases are dropped. Reading stops at the
     * fourth kept line. Two or three kept lines are used as they are; with fewer, the first four
     * scripted lines are used, and every scripted list has at least four.
     */
    private static java.util.List<String> aiConversation(String aName,String aJob,String bName,String bJob,java.util.List<String> scripted){
        String prompt="Write exactly four very short lines for two nearby villagers talking casually. "+aName+" is a "+aJob+
                "; "+bName+" is a "+bJob+". Alternate speakers exactly as A:, B:, A:, B:. Use the names naturally. Keep it village-safe and under 90 characters per line.";
        String raw=NpcDialogueService.reply("You write friendly, natural Minecraft NPC dialogue. Never use roleplay actions, asterisks, quotes, or narration.",Collections.emptyList(),prompt);
        java.util.List<String> lines=new ArrayList<>();
        for(String line:raw.replace('\r','\n').split("\\n")){
            // Removes a leading A: or B: tag in any case and every asterisk-wrapped span; "b:
            // *waves* Hello there" becomes "Hello there".
            line=line.replaceFirst("(?i)^\\s*[AB]\\s*:\\s*","").replaceAll("\\*[^*]*\\*","").trim();
            if(!line.isBlank()&&!line.startsWith("I tried to answer")&&!line.startsWith("I couldn't reach")) lines.add(line);
            if(lines.size()==4) return lines;
        }
        return lines.size()>=2?lines:scripted.subList(0,4);
    }

    /**
     * A roll of 0 to 8 picks one of nine fixed exchanges. Only a roll of 9, one time in ten,
     * reaches the checks below, which are tried in order: thug speaker, close friendship, shared
     * non-Civilian job, then the generic chat.
     */
    private static java.util.List<String> conversation(Villager a,Villager b){
        String an=a.getName().getString(), bn=b.getName().getString();
        // status is b's friendship label as recorded on a, or "Acquaintance" when a has no entry
        // for b; it is read only by the friendship branch.
        String status=NpcFriendshipData.all(a).stream().filter(f->f.id().equals(b.getUUID()))
                .findFirst().map(NpcFriendshipData.Friend::status).orElse("Acquaintance");
        switch(a.getRandom().nextInt(10)){
            case 0->{return java.util.List.of("Hey, "+bn+"!","Oh, hi "+an+".",
                    "Beautiful weather today, isn't it?","It is. Makes me want to explore beyond the village.");}
            case 1->{return java.util.List.of("Did you hear that noise last night?","I did. I thought it might be a monster.",
                    "Should we tell the guards?","Already did. They're checking the walls today.");}
            case 2->{return java.util.List.of("Have you eaten yet?","Not since this morning.",
                    "Come with me. I saved some bread.","Really? Thanks, "+an+". I owe you one.");}
            case 3->{return java.util.List.of("I've been thinking about getting stronger.","Then train with me tomorrow.",
                    "You won't go easy on me, will you?","Not a chance—but I'll help you back up.");}
            case 4->{return java.util.List.of("Hi!","Hi.","...That's all?","I was trying to sound mysterious.","It needs work.","I knew you were going to say that.");}
            case 5->{return java.util.List.of("Where would you go if you could travel anywhere?","Somewhere quiet, with mountains and a clear sky.","I'd choose a city full of strange food.","Then we'd better visit both someday.");}
            case 6->{return java.util.List.of("Something feels different around here lately.","Different in a good way or a bad way?","I'm not sure yet. Everyone seems busier.","Whatever happens, the village will face it together.");}
            case 7->{return java.util.List.of("Do you think people can really change?","I think they can, if someone gives them a reason.","Even a thug?","Especially a thug. Just don't turn your back too quickly.");}
            case 8->{return java.util.List.of("Morning, "+bn+"! You look tired.","I stayed up watching the stars.","See anything interesting?","A light crossed the sky faster than any bird. I wonder what it was.");}
        }
        // Thugs have a distinctive voice rather than speaking like ordinary villagers.
        if(VillagerCombatData.getType(a)==VillagerCombatType.THUG) return java.util.List.of("What are you looking at, "+bn+"?",
                "Easy. I was only passing by.","Then keep moving.","You don't have to act tough all the time.",
                "Maybe I like acting tough.","Or maybe you need a real friend.","Hmph. Don't push your luck.",
                "I'll take that as progress.");
        // Best friends and close friends have warmer dialogue.
        if("Best Friend".equals(status)||"Close Friend".equals(status)) return java.util.List.of(
                "Hello, my friend!","Hi, "+an+"! It's good to see you.","How have things been going?",
                "Pretty well. I've been keeping busy around here.",
                "Have you had enough food and rest?",
                "I have. Thanks for always checking on me.","Of course. That's what friends are for.",
                "Let's catch up again soon!");
        // People who have the same job may have a brief work-related conversation.
        String job=VillagerCivilizationData.getJob(a).displayName();
        // Jobs are compared by display name, and the shared name is lowercased into the second
        // line.
        if(job.equals(VillagerCivilizationData.getJob(b).displayName())&&!"Civilian".equals(job)) return java.util.List.of(
                "Hello, "+bn+".","Hi, "+an+"! How is the "+job.toLowerCase()+
                " work going?","It's been a busy day, but I'm making progress.",
                "Same here. We should help each other sometime.","I'd like that.",
                "Good! We'll make the work easier together.");
        return java.util.List.of(
                "Hello, "+bn+".","Hi, "+an+"!","How is your day going?",
                "Good so far. Thanks for asking!",
                "Anything interesting happen lately?",
                "Nothing unusual, but I'm keeping my eyes open.",
                "Do you have plans for later?",
                "I might get some food, then visit the others.");
    }

    /**
     * A line is dropped if the speaker has died or the villagers are more than 10 blocks apart
     * (squared distance 100). Otherwise it reaches every player in the level within 16 blocks of
     * the speaker (256 squared). The first villager speaks in aqua and the partner in light
     * purple.
     */
    private static void speak(ServerLevel level,Villager a,Villager b,String body,boolean fromA){
        Villager speaker=fromA?a:b;
        if(!speaker.isAlive()||a.distanceToSqr(b)>100) return;
        MutableComponent line=Component.literal(speaker.getName().getString()+": ")
                .withStyle(fromA?ChatFormatting.AQUA:ChatFormatting.LIGHT_PURPLE)
                .append(Component.literal(body).withStyle(fromA?ChatFormatting.AQUA:ChatFormatting.LIGHT_PURPLE));
        for(ServerPlayer player:level.players()) if(player.distanceToSqr(speaker)<=256.0) player.sendSystemMessage(line);
    }
    private NpcAmbientConversationEvents(){}
}
