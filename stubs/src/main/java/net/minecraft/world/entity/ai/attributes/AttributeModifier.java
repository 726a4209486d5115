// Stand-in for Minecraft's attribute modifier.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public final class AttributeModifier {
    /**
     * Lacks Minecraft's MULTIPLY_BASE operation.
     */
    public enum Operation { ADDITION, MULTIPLY_TOTAL }

    private final UUID id;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID id() { return id; }
    public double m_22218_() { return amount; }
    public Operation operation() { return operation; }
}
