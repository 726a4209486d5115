// Stand-in for Minecraft's attribute value: a base value with modifiers; additions apply first,
// then each total multiplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class AttributeInstance {
    private final double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(double base) { this.base = base; }

    public double m_22115_() { return base; }

    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    public void m_22120_(UUID id) { modifiers.remove(id); }

    public void m_22125_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.id())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.id(), modifier);
    }

    public void copyFrom(AttributeInstance other) {
        modifiers.clear();
        modifiers.putAll(other.modifiers);
    }

    /**
     * Returns the value unclamped, where Minecraft clamps it to the attribute's range.
     */
    public double m_22135_() {
        double value = base;
        for (AttributeModifier modifier : modifiers.values()) if (modifier.operation() == AttributeModifier.Operation.ADDITION) value += modifier.m_22218_();
        for (AttributeModifier modifier : modifiers.values()) if (modifier.operation() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1 + modifier.m_22218_();
        return value;
    }
}
