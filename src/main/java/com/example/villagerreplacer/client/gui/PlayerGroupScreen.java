/*
 * Lets the player edit their group's name, type, per-rank names over 50 rank pages, and trainer
 * skills, then sends each change to the server as a GroupActionPacket that also carries the
 * focused NPC's id. The text boxes start from the values PlayerGroupData reports for the client
 * player. On later rebuilds the typed name and skills carry over, but the rank box is reloaded for
 * the new page. Rendering draws the panel texture and labels, and if the id resolves to a Villager
 * it also shows that villager's name and stored group rank.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.data.PlayerGroupData;
import com.example.villagerreplacer.network.GroupActionPacket;
import com.example.villagerreplacer.network.NetworkHandler;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

public final class PlayerGroupScreen extends Screen {
    /**
     * The whole 1536×864 image is stretched over the panel, whose height follows a 16:9 ratio of
     * its width.
     */
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("villager_replacer", "textures/gui/group_management.png");
    private final Screen parent;
    /**
     * This is an entity id sent with every packet; the render step looks it up only when it is
     * zero or more.
     */
    private final int focusNpc;
    /**
     * The three boxes are rebuilt on every init. Once they are non-null, init reads their current
     * text so typed values survive a page change.
     */
    private EditBox name;
    private EditBox rank;
    private EditBox skills;
    /**
     * This is a zero-based rank index that wraps within 0..49, so going back from 0 gives
     * (0+49)%50 = 49. It is shown to the player as page+1.
     */
    private int page;
    /**
     * Starts from the stored type, is changed only by the type buttons, and is sent to the server
     * only by SAVE.
     */
    private String type = Minecraft.m_91087_().f_91074_ == null ? "ALLIANCE" : PlayerGroupData.type(Minecraft.m_91087_().f_91074_);
    public PlayerGroupScreen(Screen parent,int focusNpc){super(Component.m_237113_("Organization"));this.parent=parent;this.focusNpc=focusNpc;}
    // Rank paging cycles through 50 slots; switching pages saves the current rank name and rebuilds the widgets, which keep the typed name and skills.
    // SAVE and BACK sit one row above the others: on a 464 px panel the row would put them under RANK ▶ and PROMOTE.
    @Override protected void m_7856_(){int pw=Math.min(900,this.f_96543_-16),ph=Math.min(this.f_96544_-16,Math.round(pw*9f/16f));int x=(this.f_96543_-pw)/2,y=(this.f_96544_-ph)/2;LocalPlayer p=Minecraft.m_91087_().f_91074_;List<String> ranks=p==null?List.of():PlayerGroupData.ranks(p);String typedName=name!=null?name.m_94155_():p==null?"":PlayerGroupData.name(p),typedSkills=skills!=null?skills.m_94155_():p==null?"":String.join(",",PlayerGroupData.training(p));name=new EditBox(this.f_96547_,x+Math.round(pw*.25f),y+34,Math.round(pw*.35f),18,Component.m_237113_("Group name"));name.m_94144_(typedName);this.m_142416_(name);rank=new EditBox(this.f_96547_,x+Math.round(pw*.39f),y+Math.round(ph*.41f),Math.round(pw*.22f),18,Component.m_237113_("Rank"));rank.m_94144_(page<ranks.size()?ranks.get(page):"Rank "+(page+1));this.m_142416_(rank);skills=new EditBox(this.f_96547_,x+Math.round(pw*.68f),y+Math.round(ph*.41f),Math.round(pw*.25f),18,Component.m_237113_("skills"));skills.m_94144_(typedSkills);this.m_142416_(skills);int by=y+ph-27;this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("ALLIANCE"),b->type="ALLIANCE").bounds(x+18,by,75,19).build());this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("GANG"),b->type="GANG").bounds(x+96,by,55,19).build());this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("UNIVERSAL"),b->type="UNIVERSAL_GROUP").bounds(x+154,by,80,19).build());this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("◀ RANK"),b->{saveRank();page=(page+49)%50;this.m_169413_();this.m_7856_();}).bounds(x+250,by,64,19).build());this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("RANK ▶"),b->{saveRank();page=(page+1)%50;this.m_169413_();this.m_7856_();}).bounds(x+318,by,64,19).build());this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("PROMOTE"),b->send("promote","",page)).bounds(x+390,by,70,19).build());this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("SAVE"),b->save()).bounds(x+pw-130,by-23,55,19).build());this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"),b->this.m_7379_()).bounds(x+pw-70,by-23,52,19).build());}
    /**
     * This must run before page changes, so that the name typed for rank k is sent with index k
     * rather than the next page's index.
     */
    private void saveRank(){send("rank_name",rank.m_94155_(),page);}
    /**
     * Three packets are sent in order: "create" with name and type joined by '|' (for example
     * "Red|GANG"), then the current rank name, then the raw comma-separated skills text. Both
     * create and training use index 0.
     */
    private void save(){send("create",name.m_94155_()+"|"+type,0);saveRank();send("training",skills.m_94155_(),0);}
    private void send(String action,String value,int index){NetworkHandler.CHANNEL.sendToServer(new GroupActionPacket(action,value,index,focusNpc));}
    /**
     * The panel geometry repeats init's math. For a 1000×600 screen, pw=min(900,984)=900 and
     * ph=min(584,506)=506, which places the panel at x=50, y=47. A villager missing the rank tag
     * shows 0.
     */
    @Override public void m_88315_(GuiGraphics g,int mx,int my,float p){NpcGuiTheme.background(g,this.f_96543_,this.f_96544_);int pw=Math.min(900,this.f_96543_-16),ph=Math.min(this.f_96544_-16,Math.round(pw*9f/16f));int x=(this.f_96543_-pw)/2,y=(this.f_96544_-ph)/2;g.m_280411_(TEX,x,y,pw,ph,0f,0f,1536,864,1536,864);g.m_280137_(this.f_96547_,"ORGANIZATION / ARMY",this.f_96543_/2,y+10,0xFF7BEFFF);g.m_280488_(this.f_96547_,"Type: "+type,x+Math.round(pw*.25f),y+58,0xFFFFFFFF);g.m_280488_(this.f_96547_,"RANK "+(page+1)+" / 50",x+Math.round(pw*.43f),y+Math.round(ph*.34f),0xFFFFD45A);g.m_280488_(this.f_96547_,"Trainer skills (1-5, comma separated)",x+Math.round(pw*.68f),y+Math.round(ph*.34f),0xFF75EFFF);Villager v=focusNpc>=0&&this.f_96541_.f_91073_!=null&&this.f_96541_.f_91073_.m_6815_(focusNpc) instanceof Villager vil?vil:null;if(v!=null){g.m_280488_(this.f_96547_,"Selected: "+v.m_7755_().getString(),x+22,y+Math.round(ph*.32f),0xFFFFFFFF);g.m_280488_(this.f_96547_,"Rank: "+v.getPersistentData().m_128451_("dmz_group_rank"),x+22,y+Math.round(ph*.37f),0xFFB9A4FF);}super.m_88315_(g,mx,my,p);}
    /**
     * Closing returns to the screen that opened this one instead of leaving the GUI.
     */
    @Override public void m_7379_(){Minecraft.m_91087_().m_91152_(parent);}
    @Override public boolean m_7043_(){return false;}
}
