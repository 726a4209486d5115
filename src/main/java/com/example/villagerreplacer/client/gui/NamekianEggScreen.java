/*
 * Builds a form that shapes an offspring's looks and sends it to the server as a Namekian
 * character together with a name, a mode and a count. Layout seeds the body, eye, nose and mouth
 * types and the colour fields from a fresh male Namekian character, and the head options from the
 * race config. Cycle buttons step those fields, and refresh rewrites their labels. When the
 * player's race profile allows breeding, three mode buttons appear and the mode starts as
 * "gender". A bioandroid player also gets a child-count box, and createEgg reads every field back
 * before sending and closing.
 */
package com.example.villagerreplacer.client.gui;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.RaceCharacterConfig;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.character.Character;
import com.example.villagerreplacer.data.NpcRaceConfig;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.CreateNamekianEggPacket;
import com.example.villagerreplacer.network.NetworkHandler;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Race-aware NPC offspring generator. */
public final class NamekianEggScreen extends Screen {
    /**
     * heads starts as one empty entry so that headIndex 0 is valid when the race config lists no
     * head bones; pretty shows that entry as "Default".
     */
    private int bodyType, eyes, nose, mouth, headIndex; private String[] heads=new String[]{""}; private EditBox name, bodyColor, bodyColor2, bodyColor3, eyeColor, amount; private Button bodyButton, eyesButton, noseButton, mouthButton, headButton; private String offspringMode="egg";
    public NamekianEggScreen(){super(Component.m_237113_("Race Offspring"));}
    @Override protected void m_7856_(){ Character c=VillagerCharacterData.createForRace("namekian", "male"); bodyType=c.getBodyType(); eyes=c.getEyesType(); nose=c.getNoseType(); mouth=c.getMouthType(); RaceCharacterConfig race=ConfigManager.getRaceCharacter("namekian"); if(race!=null&&race.getHeadBones()!=null&&race.getHeadBones().length>0) heads=race.getHeadBones(); int x=this.f_96543_/2-180, y=Math.max(38,this.f_96544_/2-105);
        // Each button wraps around its own range: body 3 values, eyes 5, nose 2, mouth 2; for
        // example, eyes at 4 goes back to 0.
        name=box(x,y,170, "Child name", "Namekian Child"); bodyButton=button(x,y+26, "Body: "+bodyType, b->{bodyType=(bodyType+1)%3;refresh();}); eyesButton=button(x,y+50,"Eyes: "+eyes,b->{eyes=(eyes+1)%5;refresh();}); noseButton=button(x,y+74,"Nose: "+nose,b->{nose=(nose+1)%2;refresh();}); mouthButton=button(x,y+98,"Mouth: "+mouth,b->{mouth=(mouth+1)%2;refresh();}); headButton=button(x,y+122,"Head detail: "+pretty(heads[headIndex]),b->{headIndex=(headIndex+1)%heads.length;refresh();});
 int cx=this.f_96543_/2+10;bodyColor=colorBox(cx,y,"Main green",c.getBodyColor());bodyColor2=colorBox(cx,y+26,"Secondary",c.getBodyColor2());bodyColor3=colorBox(cx,y+52,"Accent",c.getBodyColor3());eyeColor=colorBox(cx,y+78,"Eyes",c.getEye1Color());
 // breed is false when there is no player, no stats capability or no breeding flag. The count
 // filter accepts only an empty string or one to two digits, and createEgg later clamps the number
 // to 1..10.
 boolean breed=this.f_96541_.f_91074_!=null&&this.f_96541_.f_91074_.getCapability(StatsCapability.INSTANCE).map(d->NpcRaceConfig.profile(VillagerCharacterData.normalizeRace(d.getCharacter().getRaceName()))).map(profile->profile.breedingEnabled).orElse(false); if(currentRace().contains("bioandroid")){name.m_94144_("Cell Junior"); amount=box(cx,y+108,170,"Number of children (1-10)","1"); amount.m_94153_(s->s.isEmpty()||s.matches("[0-9]{1,2}"));}
 // These buttons only set offspringMode; their labels do not show which mode is selected.
 if(breed){ offspringMode="gender"; this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("EGG"), b->offspringMode="egg").bounds(this.f_96543_/2-180,y+164,110,20).build()); this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("GENDER"), b->offspringMode="gender").bounds(this.f_96543_/2-55,y+164,110,20).build()); this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("MAGICAL"), b->offspringMode="magical").bounds(this.f_96543_/2+70,y+164,110,20).build()); }
 // The action row moves down 26 pixels to make room for the mode row when it is shown.
 int actionY=breed?y+190:y+164;
 this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("CREATE OFFSPRING"), b->createEgg()).bounds(this.f_96543_/2-125,actionY,120,20).build()); this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("CANCEL"), b->m_7379_()).bounds(this.f_96543_/2+5,actionY,120,20).build()); }
    /**
     * Text boxes hold at most 32 characters; colour boxes accept a partial hex value of up to six
     * digits, with an optional '#', so the player can type it gradually.
     */
    private EditBox box(int x,int y,int w,String label,String value){EditBox b=new EditBox(this.f_96547_,x,y,w,20,Component.m_237113_(label));b.m_94199_(32);b.m_94144_(value);return this.m_142416_(b);} private EditBox colorBox(int x,int y,String label,String value){EditBox b=box(x,y,170,label,value);b.m_94153_(v->v.matches("#?[0-9a-fA-F]{0,6}"));return b;} private Button button(int x,int y,String text,Button.OnPress press){return this.m_142416_(NpcGuiTheme.builder(Component.m_237113_(text),press).bounds(x,y,170,20).build());}
    private void refresh(){bodyButton.m_93666_(Component.m_237113_("Body: "+bodyType));eyesButton.m_93666_(Component.m_237113_("Eyes: "+eyes));noseButton.m_93666_(Component.m_237113_("Nose: "+nose));mouthButton.m_93666_(Component.m_237113_("Mouth: "+mouth));headButton.m_93666_(Component.m_237113_("Head detail: "+pretty(heads[headIndex])));}
    /**
     * Secondary and accent colours fall back to the already-resolved main colour, and eye 2 always
     * copies eye 1. count stays 1 unless the bioandroid count box exists; an unparsable entry such
     * as an empty box also leaves 1, and "99" becomes 10.
     */
    private void createEgg(){Character c=VillagerCharacterData.createForRace("namekian", "male");c.setBodyType(bodyType);c.setEyesType(eyes);c.setNoseType(nose);c.setMouthType(mouth);c.setActiveHeadBone(heads[headIndex]);c.setBodyColor(color(bodyColor.m_94155_(),"#72C96B"));c.setBodyColor2(color(bodyColor2.m_94155_(),c.getBodyColor()));c.setBodyColor3(color(bodyColor3.m_94155_(),c.getBodyColor()));c.setEye1Color(color(eyeColor.m_94155_(),"#222629"));c.setEye2Color(c.getEye1Color());VillagerCharacterData.sanitize(c);int count=1; if(amount!=null)try{count=Math.max(1,Math.min(10,Integer.parseInt(amount.m_94155_())));}catch(NumberFormatException ignored){} NetworkHandler.CHANNEL.sendToServer(new CreateNamekianEggPacket(name.m_94155_(),c.save(),offspringMode,count)); this.m_7379_();} private String currentRace(){ return this.f_96541_!=null&&this.f_96541_.f_91074_!=null?this.f_96541_.f_91074_.getCapability(StatsCapability.INSTANCE).map(d->VillagerCharacterData.normalizeRace(d.getCharacter().getRaceName())).orElse(""):""; }
    /**
     * Trims the value and adds '#' if missing, then accepts only six hex digits in upper case; for
     * example, "72c96b" becomes "#72C96B", while "#abc" returns the fallback.
     */
    private static String color(String v,String fallback){v=v==null?"":v.trim();if(!v.startsWith("#"))v="#"+v;return v.matches("#[0-9a-fA-F]{6}")?v.toUpperCase():fallback;}
    private static String pretty(String s){return s==null||s.isBlank()?"Default":s.replace('_',' ');}
    @Override public boolean m_7043_(){return false;}
    /**
     * Draws a centred 410×240 panel and its headings, then calls the superclass render, which
     * draws the widgets on top.
     */
    @Override public void m_88315_(GuiGraphics g,int mouseX,int mouseY,float partialTick){NpcGuiTheme.background(g,this.f_96543_,this.f_96544_);int y=Math.max(24,this.f_96544_/2-130);NpcGuiTheme.section(g,this.f_96543_/2-205,y,410,240,0xFF8CFFEC);g.m_280137_(this.f_96547_,"RACE BREEDING",this.f_96543_/2,y+12,0xFFE8FFFF);g.m_280137_(this.f_96547_,"Create offspring using your race's breeding method.",this.f_96543_/2,y+25,0xFF9BD9D2);super.m_88315_(g,mouseX,mouseY,partialTick);} 
}
