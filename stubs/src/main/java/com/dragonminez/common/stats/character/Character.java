// Stand-in for the other mod's character record: race, gender, class, look and worn form, saved
// to and loaded from NBT. Loading applies the keys present over the current values.
package com.dragonminez.common.stats.character;

import net.minecraft.nbt.CompoundTag;

public class Character {
    private String race = "human", gender = "male", characterClass = "";
    private int bodyType, hairId, eyesType, noseType, mouthType, tattooType;
    private String bodyColor, bodyColor2, bodyColor3, hairColor, eye1Color, eye2Color, auraColor;
    private boolean hasSaiyanTail;
    private String activeHeadBone = "", activeFormGroup = "", activeForm = "";

    public String getRaceName() { return race; }
    public void setRace(String race) { this.race = race; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public void setCharacterClass(String characterClass) { this.characterClass = characterClass; }
    public int getBodyType() { return bodyType; }
    public void setBodyType(int bodyType) { this.bodyType = bodyType; }
    public int getHairId() { return hairId; }
    public void setHairId(int hairId) { this.hairId = hairId; }
    public int getEyesType() { return eyesType; }
    public void setEyesType(int eyesType) { this.eyesType = eyesType; }
    public int getNoseType() { return noseType; }
    public void setNoseType(int noseType) { this.noseType = noseType; }
    public int getMouthType() { return mouthType; }
    public void setMouthType(int mouthType) { this.mouthType = mouthType; }
    public void setTattooType(int tattooType) { this.tattooType = tattooType; }
    public String getBodyColor() { return bodyColor; }
    public void setBodyColor(String bodyColor) { this.bodyColor = bodyColor; }
    public String getBodyColor2() { return bodyColor2; }
    public void setBodyColor2(String bodyColor2) { this.bodyColor2 = bodyColor2; }
    public String getBodyColor3() { return bodyColor3; }
    public void setBodyColor3(String bodyColor3) { this.bodyColor3 = bodyColor3; }
    public String getHairColor() { return hairColor; }
    public void setHairColor(String hairColor) { this.hairColor = hairColor; }
    public String getEye1Color() { return eye1Color; }
    public void setEye1Color(String eye1Color) { this.eye1Color = eye1Color; }
    public String getEye2Color() { return eye2Color; }
    public void setEye2Color(String eye2Color) { this.eye2Color = eye2Color; }
    public void setAuraColor(String auraColor) { this.auraColor = auraColor; }
    public void setHasSaiyanTail(boolean hasSaiyanTail) { this.hasSaiyanTail = hasSaiyanTail; }
    public String getActiveHeadBone() { return activeHeadBone; }
    public void setActiveHeadBone(String activeHeadBone) { this.activeHeadBone = activeHeadBone; }

    public void setActiveForm(String group, String form) {
        activeFormGroup = group;
        activeForm = form;
    }

    public void clearActiveForm() { setActiveForm("", ""); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Race", race);
        tag.m_128359_("Gender", gender);
        tag.m_128359_("Class", characterClass);
        tag.m_128405_("BodyType", bodyType);
        tag.m_128405_("HairId", hairId);
        tag.m_128405_("EyesType", eyesType);
        tag.m_128405_("NoseType", noseType);
        tag.m_128405_("MouthType", mouthType);
        tag.m_128405_("TattooType", tattooType);
        putColor(tag, "BodyColor", bodyColor);
        putColor(tag, "BodyColor2", bodyColor2);
        putColor(tag, "BodyColor3", bodyColor3);
        putColor(tag, "HairColor", hairColor);
        putColor(tag, "Eye1Color", eye1Color);
        putColor(tag, "Eye2Color", eye2Color);
        putColor(tag, "AuraColor", auraColor);
        tag.m_128379_("HasSaiyanTail", hasSaiyanTail);
        tag.m_128359_("HeadBone", activeHeadBone);
        tag.m_128359_("FormGroup", activeFormGroup);
        tag.m_128359_("Form", activeForm);
        return tag;
    }

    private static void putColor(CompoundTag tag, String key, String value) {
        if (value != null) tag.m_128359_(key, value);
    }

    public void load(CompoundTag tag) {
        if (tag.m_128441_("Race")) race = tag.m_128461_("Race");
        if (tag.m_128441_("Gender")) gender = tag.m_128461_("Gender");
        if (tag.m_128441_("Class")) characterClass = tag.m_128461_("Class");
        if (tag.m_128441_("BodyType")) bodyType = tag.m_128451_("BodyType");
        if (tag.m_128441_("HairId")) hairId = tag.m_128451_("HairId");
        if (tag.m_128441_("EyesType")) eyesType = tag.m_128451_("EyesType");
        if (tag.m_128441_("NoseType")) noseType = tag.m_128451_("NoseType");
        if (tag.m_128441_("MouthType")) mouthType = tag.m_128451_("MouthType");
        if (tag.m_128441_("TattooType")) tattooType = tag.m_128451_("TattooType");
        if (tag.m_128441_("BodyColor")) bodyColor = tag.m_128461_("BodyColor");
        if (tag.m_128441_("BodyColor2")) bodyColor2 = tag.m_128461_("BodyColor2");
        if (tag.m_128441_("BodyColor3")) bodyColor3 = tag.m_128461_("BodyColor3");
        if (tag.m_128441_("HairColor")) hairColor = tag.m_128461_("HairColor");
        if (tag.m_128441_("Eye1Color")) eye1Color = tag.m_128461_("Eye1Color");
        if (tag.m_128441_("Eye2Color")) eye2Color = tag.m_128461_("Eye2Color");
        if (tag.m_128441_("AuraColor")) auraColor = tag.m_128461_("AuraColor");
        if (tag.m_128441_("HasSaiyanTail")) hasSaiyanTail = tag.m_128471_("HasSaiyanTail");
        if (tag.m_128441_("HeadBone")) activeHeadBone = tag.m_128461_("HeadBone");
        if (tag.m_128441_("FormGroup")) activeFormGroup = tag.m_128461_("FormGroup");
        if (tag.m_128441_("Form")) activeForm = tag.m_128461_("Form");
    }
}
