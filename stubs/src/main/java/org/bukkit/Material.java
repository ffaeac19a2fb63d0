// Stand-in for Bukkit's Material: only the legacy ids that the default configs and the tests use.
package org.bukkit;

public enum Material {
    AIR(0), STONE(1), FENCE(85), GOLD_INGOT(266);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    /** Null for an id that this stand-in does not hold. */
    public static Material getMaterial(int id) {
        for (Material material : values()) {
            if (material.id == id) {
                return material;
            }
        }
        return null;
    }
}
