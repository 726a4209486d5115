// Stand-in for the other mod's player resources: alignment (-100..100) and training points.
package com.dragonminez.common.stats;

public class Resources {
    private int alignment;
    private int trainingPoints;

    public int getAlignment() { return alignment; }
    public void setAlignment(int alignment) { this.alignment = alignment; }

    public int getTrainingPoints() { return trainingPoints; }
    public void setTrainingPoints(int trainingPoints) { this.trainingPoints = trainingPoints; }
    public void removeTrainingPoints(float amount) { trainingPoints = Math.max(0, trainingPoints - Math.round(amount)); }
}
