// Stand-in for the other mod's per-race default look and its head details (the first is the
// default). Every value may be null.
package com.dragonminez.common.config;

public class RaceCharacterConfig {
    private final Boolean hasGender;
    private final Integer bodyType, hairType, eyesType, noseType, mouthType, tattooType;
    private final String bodyColor, bodyColor2, bodyColor3, hairColor, eye1Color, eye2Color, auraColor;
    private final Boolean hasSaiyanTail;
    private final String[] headBones;

    public RaceCharacterConfig(Boolean hasGender, Integer bodyType, Integer hairType, String bodyColor, String hairColor, String auraColor, Boolean hasSaiyanTail, String... headBones) {
        this.hasGender = hasGender;
        this.bodyType = bodyType;
        this.hairType = hairType;
        // The eyes, nose, mouth and tattoo types and both eye colours are fixed here, and the
        // second and third body colours copy the first; the mod reads each of them from its race
        // config.
        this.eyesType = 0;
        this.noseType = 0;
        this.mouthType = 0;
        this.tattooType = 0;
        this.bodyColor = bodyColor;
        this.bodyColor2 = bodyColor;
        this.bodyColor3 = bodyColor;
        this.hairColor = hairColor;
        this.eye1Color = "#222629";
        this.eye2Color = "#222629";
        this.auraColor = auraColor;
        this.hasSaiyanTail = hasSaiyanTail;
        this.headBones = headBones.length > 0 ? headBones : new String[]{"head"};
    }

    public Boolean getHasGender() { return hasGender; }
    public Integer getDefaultBodyType() { return bodyType; }
    public Integer getDefaultHairType() { return hairType; }
    public Integer getDefaultEyesType() { return eyesType; }
    public Integer getDefaultNoseType() { return noseType; }
    public Integer getDefaultMouthType() { return mouthType; }
    public Integer getDefaultTattooType() { return tattooType; }
    public String getDefaultBodyColor() { return bodyColor; }
    public String getDefaultBodyColor2() { return bodyColor2; }
    public String getDefaultBodyColor3() { return bodyColor3; }
    public String getDefaultHairColor() { return hairColor; }
    public String getDefaultEye1Color() { return eye1Color; }
    public String getDefaultEye2Color() { return eye2Color; }
    public String getDefaultAuraColor() { return auraColor; }
    public Boolean getHasSaiyanTail() { return hasSaiyanTail; }
    public String[] getHeadBones() { return headBones; }
}
