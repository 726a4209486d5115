/*
 * Shows a live biography panel for one villager, found again by entity id each frame from the
 * client level. Init sizes the panel to the texture's aspect ratio, asks the server for
 * relationship data with a QUERY packet, and lays out a scaled row of action buttons plus a hidden
 * family-tree hotspot. Each frame draws two columns of fitted text from persistent-data tags and
 * data helpers, a relationship bar from RelationshipClientState, and a wrapped description cut off
 * above the buttons. Buttons either open sub-screens with this screen as their parent or send
 * relationship or command packets.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.client.RelationshipClientState;
import com.example.villagerreplacer.data.NpcFriendshipData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.RelationshipActionPacket;
import com.example.villagerreplacer.network.VillagerCommandPacket;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerBioScreen extends Screen {
    private static final ResourceLocation BIO_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("villager_replacer", "textures/gui/npc_bio.png");
    /**
     * This is the full texture size. It serves both as the source region and as the texture
     * dimensions, so the whole image is drawn, and its ratio fixes the panel's aspect ratio.
     */
    private static final int TEXTURE_W = 1672, TEXTURE_H = 941;
    private final Screen parent; private final int entityId;
    /**
     * These are set only by sizePanel during init; render and the layout maths read them.
     */
    private int panelX,panelY,panelW,panelH;
    /**
     * This is recomputed in init before any button is added, because button() scales each width
     * and gap by it.
     */
    private float rowScale=1f;

    public VillagerBioScreen(Screen parent,int entityId){super(Component.m_237113_("NPC Biography"));this.parent=parent;this.entityId=entityId;}

    @Override protected void m_7856_(){
        // Relationship data is requested every time the widgets are built. The bar shows whatever
        // RelationshipClientState holds until a reply arrives.
        sizePanel(); NetworkHandler.CHANNEL.sendToServer(new RelationshipActionPacket(entityId,"QUERY",-1));
        Villager villager=villager();
        LocalPlayer player=this.f_96541_==null?null:this.f_96541_.f_91074_;
        // The local player is the recorded father or mother of this NPC, which unlocks child naming.
        boolean playerIsParent=villager!=null&&player!=null&&((villager.getPersistentData().m_128403_("dmz_father_uuid")&&player.m_20148_().equals(villager.getPersistentData().m_128342_("dmz_father_uuid")))||(villager.getPersistentData().m_128403_("dmz_mother_uuid")&&player.m_20148_().equals(villager.getPersistentData().m_128342_("dmz_mother_uuid"))));
        // The widths are the button row totals. Eleven buttons sum to 632 px, and ten 3 px gaps
        // bring that to 662. NAME CHILD adds 64+3, giving 729. The row starts at least 8 px inside
        // the panel; on a narrower panel every width and gap shrinks by the same factor to fit.
        int y=panelY+panelH-25, gap=3, width=playerIsParent?729:662; rowScale=Math.min(1f,(panelW-16f)/width); int x=panelX+Math.max(8,(panelW-Math.round(width*rowScale))/2);
        // Each call returns the next x, so the call order is the left-to-right button order.
        // Changing a width here also means updating the 662/729 totals used for scaling.
        x=button(x,y,48,"GIFT",()->Minecraft.m_91087_().m_91152_(new VillagerGiftScreen(this,entityId)),gap);
        x=button(x,y,48,"RIVAL",()->send("RIVAL"),gap);
        x=button(x,y,58,"ENGAGE",()->send("ENGAGE"),gap);
        x=button(x,y,48,"MARRY",()->send("MARRY"),gap);
        x=button(x,y,76,"TECHNIQUES",()->Minecraft.m_91087_().m_91152_(new VillagerSkillsScreen(this,entityId)),gap);
        x=button(x,y,76,"APPEARANCE",()->Minecraft.m_91087_().m_91152_(new VillagerAppearanceScreen(this,entityId)),gap);
        // This button is added only for a parent, which is the case the 729 px total already
        // includes.
        if(playerIsParent) x=button(x,y,64,"NAME CHILD",()->Minecraft.m_91087_().m_91152_(new RenameChildScreen(this,entityId)),gap);
        x=button(x,y,58,"RECRUIT",()->command("recruit"),gap);
        x=button(x,y,54,"CLAIM",()->command("claim_planet"),gap);
        x=button(x,y,60,"⚔ GROUP",()->Minecraft.m_91087_().m_91152_(new PlayerGroupScreen(this,entityId)),gap);
        x=button(x,y,58,"FRIENDS",()->Minecraft.m_91087_().m_91152_(new VillagerFriendsScreen(this,entityId)),gap);
        // BACK is last, so its gap is 0 and its returned x is discarded.
        button(x,y,48,"BACK",()->Minecraft.m_91087_().m_91152_(parent),0);
        // The hotspot sits at 95% of the width and 42% of the height, with a minimum size of
        // 12×20. On a 1000×562 panel it is 48×93 at panelX+950, panelY+236.
        this.m_142416_(new FamilyTreeHotspot(panelX+Math.round(panelW*0.950f),panelY+Math.round(panelH*0.420f),Math.max(12,Math.round(panelW*0.048f)),Math.max(20,Math.round(panelH*0.165f)),b->Minecraft.m_91087_().m_91152_(new VillagerFamilyTreeScreen(this,entityId))));
    }
    // Adds a button at x, both scaled by the row's factor, and returns the x position for the next one.
    private int button(int x,int y,int w,String t,Runnable r,int gap){int sw=(int)(w*rowScale);this.m_142416_(NpcGuiTheme.builder(Component.m_237113_(t),b->r.run()).bounds(x,y,sw,18).build());return x+sw+(int)(gap*rowScale);}
    // Fits the panel to the screen while keeping the texture's aspect ratio.
    private void sizePanel(){int maxW=Math.max(320,this.f_96543_-12),maxH=Math.max(180,this.f_96544_-12);panelW=maxW;panelH=Math.round(panelW*((float)TEXTURE_H/TEXTURE_W));if(panelH>maxH){panelH=maxH;panelW=Math.round(panelH*((float)TEXTURE_W/TEXTURE_H));}panelX=(this.f_96543_-panelW)/2;panelY=(this.f_96544_-panelH)/2;}

    @Override public void m_88315_(GuiGraphics g,int mx,int my,float pt){
        // Drawing stops if the client or font is not ready, since every text call below uses the
        // font.
        if(this.f_96541_==null||this.f_96547_==null) return;
        NpcGuiTheme.background(g,this.f_96543_,this.f_96544_);
        g.m_280411_(BIO_TEXTURE,panelX,panelY,panelW,panelH,0,0,TEXTURE_W,TEXTURE_H,TEXTURE_W,TEXTURE_H);
        Villager villager=villager();
        // If the entity has gone, only a message and the widgets are drawn, so BACK and the other
        // buttons remain usable.
        if(villager==null){g.m_280137_(this.f_96547_,"NPC is no longer available",this.f_96543_/2,panelY+panelH/2,0xFFFF7777);super.m_88315_(g,mx,my,pt);return;}

        renderPortrait(g,villager,mx,my);
        String race=pretty(VillagerCharacterData.displayRace(villager));
        String gender=pretty(VillagerCharacterData.get(villager).getGender());
        String ageGroup=villager.m_6162_()?"Child":"Adult";
        String occupation=VillagerCivilizationData.getJob(villager).displayName();
        String activity=activity(villager);
        String combatRole=VillagerCombatData.getType(villager).displayName();
        // A missing string tag reads as empty, so an NPC without a recorded form shows "Base
        // Form".
        String form=villager.getPersistentData().m_128461_("dmz_active_form"); if(form.isBlank())form="Base Form";
        String orders=villager.getPersistentData().m_128471_("dmz_following")?"Following player":"Independent / staying";
        String squadState=VillagerCharacterData.isSquadMember(villager)?"Squad member":"No squad";
        String father=villager.getPersistentData().m_128461_("dmz_father_name"); if(father.isBlank())father="Unknown";
        String mother=villager.getPersistentData().m_128461_("dmz_mother_name"); if(mother.isBlank())mother="Unknown";
        BlockPos home=VillagerCivilizationData.getHome(villager);

        // The name and subtitle are centred on 60% of the panel width and scaled down to fit 62%
        // and 55% of it.
        int cx=panelX+Math.round(panelW*.600f);
        drawCenteredFitted(g,villager.m_7755_().getString(),cx,panelY+Math.round(panelH*.115f),Math.round(panelW*.62f),0xFFFFD24A);
        drawCenteredFitted(g,"LIVE NPC BIO",cx,panelY+Math.round(panelH*.155f),Math.round(panelW*.55f),0xFF9BA7B7);

        // The row step is 3.6% of panel height but never under 11 px. For example, a 500 px panel
        // gives round(18.0)=18 px between rows.
        int colX=panelX+Math.round(panelW*.285f), colW=Math.round(panelW*.290f), y=panelY+Math.round(panelH*.255f), step=Math.max(11,Math.round(panelH*.036f));
        line(g,colX,y,"Race",race,colW); y+=step;
        line(g,colX,y,"Gender",gender,colW); y+=step;
        line(g,colX,y,"Age",ageGroup,colW); y+=step;
        line(g,colX,y,"Occupation",occupation,colW); y+=step;
        line(g,colX,y,"Activity",activity,colW); y+=step;
        line(g,colX,y,"Combat role",combatRole,colW); y+=step;
        line(g,colX,y,"Father",father,colW); y+=step;
        line(g,colX,y,"Mother",mother,colW); y+=step;
        line(g,colX,y,"Best friends",NpcFriendshipData.bestFriends(villager),colW);
        // The right column starts at 61.5% of the width and reuses the same starting y and step as
        // the left column.
        int cx2=panelX+Math.round(panelW*.615f), colW2=Math.round(panelW*.290f); y=panelY+Math.round(panelH*.255f);
        line(g,cx2,y,"Current form",pretty(form),colW2); y+=step;
        line(g,cx2,y,"Orders",orders,colW2); y+=step;
        line(g,cx2,y,"Squad",squadState,colW2); y+=step;
        line(g,cx2,y,"Health",number(villager.m_21223_())+" / "+number(villager.m_21233_()),colW2); y+=step;
        line(g,cx2,y,"Home",home.m_123341_()+", "+home.m_123342_()+", "+home.m_123343_(),colW2);

        // Relationship bar: centred at zero, filling right for positive hearts and left for negative, up to +/-1000.
        RelationshipClientState.State rel=RelationshipClientState.get(entityId);
        int barX=panelX+Math.round(panelW*.085f), barY=panelY+Math.round(panelH*.620f), barW=Math.round(panelW*.830f);
        // The heading turns red for negative hearts and pink otherwise.
        drawFitted(g,"RELATIONSHIP: "+rel.status()+"  "+rel.hearts()+" / 1000 hearts",barX,barY-10,barW,rel.hearts()<0?0xFFFF5A6E:0xFFFF78C8);
        g.m_280509_(barX,barY,barX+barW,barY+7,0xFF07111D); g.m_280509_(barX+barW/2,barY,barX+barW/2+1,barY+7,0xFFFFFFFF);
        // The fill covers half the bar, scaled by |hearts|/1000 and capped at 1. With barW=830 and
        // 250 hearts, fill=(int)(415×0.25)=103. At -1500 hearts it reaches the full 415 px to the
        // left.
        int fill=(int)((barW/2.0)*Math.min(1.0,Math.abs(rel.hearts())/1000.0));
        if(rel.hearts()>=0)g.m_280509_(barX+barW/2,barY+1,barX+barW/2+fill,barY+6,0xFFFF4FA3); else g.m_280509_(barX+barW/2-fill,barY+1,barX+barW/2,barY+6,0xFFFF334F);

        int bioY=panelY+Math.round(panelH*.705f);
        g.m_280056_(this.f_96547_,"DESCRIPTION",panelX+Math.round(panelW*.085f),bioY,0xFF77E9FF,false); bioY+=13;
        String text=description(villager,race,ageGroup,occupation,activity,combatRole,orders,squadState);
        // The description wraps to the same 83% width as the bar above it.
        List<FormattedCharSequence> lines=this.f_96547_.m_92923_(Component.m_237113_(text),Math.round(panelW*.830f));
        // Lines stop before any would cross 30 px above the panel bottom, which keeps the text
        // clear of the button row at 25 px.
        for(FormattedCharSequence line:lines){if(bioY+this.f_96547_.f_92710_>panelY+panelH-30)break;g.m_280649_(this.f_96547_,line,panelX+Math.round(panelW*.085f),bioY,0xFFF1F4F8,false);bioY+=this.f_96547_.f_92710_+1;}
        super.m_88315_(g,mx,my,pt);
    }

    /**
     * The entity is drawn centred in the box from 5.5–25.5% of width by 7.5–55.5% of height, with
     * its feet 5 px above the bottom. A child is drawn at 19% of panel height and an adult at 16%,
     * never below 24.
     */
    private void renderPortrait(GuiGraphics g,Villager v,int mx,int my){int px=panelX+Math.round(panelW*.055f),py=panelY+Math.round(panelH*.075f),px2=panelX+Math.round(panelW*.255f),py2=panelY+Math.round(panelH*.555f);g.m_280588_(px,py,px2,py2);int size=Math.max(24,Math.round(panelH*(v.m_6162_()?.19f:.16f)));InventoryScreen.m_274545_(g,(px+px2)/2,py2-5,size,mx,my,v);g.m_280618_();}
    /**
     * A single label and value are fitted together as one string.
     */
    private void line(GuiGraphics g,int x,int y,String label,String value,int maxW){drawFitted(g,label+": "+value,x,y,maxW,0xFFF1F4F8);}
    // Draws text scaled down so it never exceeds maxW.
    private void drawFitted(GuiGraphics g,String text,int x,int y,int maxW,int color){float scale=Math.min(1f,(float)maxW/Math.max(1,this.f_96547_.m_92895_(text)));g.m_280168_().m_85836_();g.m_280168_().m_252880_(x,y,0);g.m_280168_().m_85841_(scale,scale,1f);g.m_280056_(this.f_96547_,text,0,0,color,false);g.m_280168_().m_85849_();}
    /**
     * The text is offset by half its unscaled width before scaling, so it stays centred on cx at
     * any scale.
     */
    private void drawCenteredFitted(GuiGraphics g,String text,int cx,int y,int maxW,int color){int textW=Math.max(1,this.f_96547_.m_92895_(text));float scale=Math.min(1f,(float)maxW/textW);g.m_280168_().m_85836_();g.m_280168_().m_252880_(cx,y,0);g.m_280168_().m_85841_(scale,scale,1f);g.m_280056_(this.f_96547_,text,-textW/2,0,color,false);g.m_280168_().m_85849_();}
    /**
     * The age, activity, orders, and squad strings are lowercased so they read as part of the
     * sentence. The heritage summary is appended unchanged.
     */
    private String description(Villager v,String race,String age,String occupation,String activity,String combat,String orders,String squad){return v.m_7755_().getString()+" is a "+age.toLowerCase()+" "+race+" whose occupation is "+occupation+". They are currently "+activity.toLowerCase()+". Their combat role is "+combat+", their current orders are "+orders.toLowerCase()+", and they are listed as "+squad.toLowerCase()+". "+VillagerCharacterData.heritageSummary(v)+" This biography updates live as their work, orders, form, health, and squad status change.";}
    /**
     * The first match wins: a stored task, then sleeping, then a non-null target ("Fighting"),
     * then the flying tag, and otherwise "Idle".
     */
    private String activity(Villager v){String task=v.getPersistentData().m_128461_("dmz_current_task");if(!task.isBlank())return pretty(task);if(v.m_5803_())return"Sleeping";if(v.m_5448_()!=null)return"Fighting";if(v.getPersistentData().m_128471_("dmz_flying"))return"Flying";return"Idle";}
    /**
     * This returns null when there is no client level or the id no longer maps to a Villager.
     */
    private Villager villager(){if(Minecraft.m_91087_().f_91073_==null)return null;return Minecraft.m_91087_().f_91073_.m_6815_(entityId) instanceof Villager v?v:null;}
    private void send(String action){NetworkHandler.CHANNEL.sendToServer(new RelationshipActionPacket(entityId,action,-1));}
    /**
     * Commands are sent with empty strings in both extra fields. The hotspot button draws nothing
     * until it is hovered, then draws a white rectangle with a cyan one inset by 1 px.
     */
    private void command(String type){NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId,type,"",""));}    private static final class FamilyTreeHotspot extends Button{private FamilyTreeHotspot(int x,int y,int w,int h,OnPress press){super(x,y,w,h,Component.m_237113_("Family Tree"),press,Button.f_252438_);}@Override protected void m_87963_(GuiGraphics g,int mx,int my,float pt){if(this.m_198029_()){g.m_280637_(this.m_252754_(),this.m_252907_(),this.m_5711_(),this.m_93694_(),0xFFFFFFFF);g.m_280637_(this.m_252754_()+1,this.m_252907_()+1,Math.max(1,this.m_5711_()-2),Math.max(1,this.m_93694_()-2),0xFF55E9FF);}}}
    /**
     * Underscores and hyphens become spaces and only the first character is capitalised. For
     * example, "base_form" becomes "Base form", and null or blank gives "Unknown".
     */
    private static String pretty(String s){if(s==null||s.isBlank())return"Unknown";s=s.replace('_',' ').replace('-',' ');return Character.toUpperCase(s.charAt(0))+s.substring(1);}
    /**
     * Whole values print without decimals and others print with one. For example, 20.0 gives "20"
     * and 17.5 gives "17.5". Locale.ROOT keeps '.' as the separator.
     */
    private static String number(double v){return v==Math.rint(v)?Long.toString(Math.round(v)):String.format(Locale.ROOT,"%.1f",v);}
    @Override public void m_7379_(){Minecraft.m_91087_().m_91152_(parent);}@Override public boolean m_7043_(){return false;}
}
