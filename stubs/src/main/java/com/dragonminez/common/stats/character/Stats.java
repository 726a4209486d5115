// Stand-in for the other mod's six base stats of a player.
package com.dragonminez.common.stats.character;

public class Stats {
    private int strength = 10, strikePower = 10, resistance = 10, vitality = 10, kiPower = 10, energy = 10;

    public int getStrength() { return strength; }
    public void setStrength(int value) { strength = value; }
    public int getStrikePower() { return strikePower; }
    public void setStrikePower(int value) { strikePower = value; }
    public int getResistance() { return resistance; }
    public void setResistance(int value) { resistance = value; }
    public int getVitality() { return vitality; }
    public void setVitality(int value) { vitality = value; }
    public int getKiPower() { return kiPower; }
    public void setKiPower(int value) { kiPower = value; }
    public int getEnergy() { return energy; }
    public void setEnergy(int value) { energy = value; }

    public void copyFrom(Stats other) {
        strength = other.strength;
        strikePower = other.strikePower;
        resistance = other.resistance;
        vitality = other.vitality;
        kiPower = other.kiPower;
        energy = other.energy;
    }

    public int getTotalStats() { return strength + strikePower + resistance + vitality + kiPower + energy; }
}
