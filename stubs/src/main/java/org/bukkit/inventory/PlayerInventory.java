// Stand-in for Bukkit's PlayerInventory: the 36 main slots.
package org.bukkit.inventory;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];

    public ItemStack getItem(int index) {
        return slots[index];
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    /** True when the slots together hold at least amount items of the item's material. */
    public boolean containsAtLeast(ItemStack item, int amount) {
        int found = 0;
        for (ItemStack slot : slots) {
            if (slot != null && slot.getType() == item.getType()) {
                found += slot.getAmount();
            }
        }
        return found >= amount;
    }

    /** Adds the item to the first stack of its material, else to the first empty slot. */
    public void addItem(ItemStack item) {
        for (ItemStack slot : slots) {
            if (slot != null && slot.getType() == item.getType()) {
                slot.setAmount(slot.getAmount() + item.getAmount());
                return;
            }
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = item;
                return;
            }
        }
    }

    /** Takes the item's amount of its material from the slots in order, emptying the slots used up. */
    public void removeItem(ItemStack item) {
        int left = item.getAmount();
        for (int i = 0; i < slots.length && left > 0; i++) {
            if (slots[i] != null && slots[i].getType() == item.getType()) {
                int taken = Math.min(left, slots[i].getAmount());
                left -= taken;
                slots[i].setAmount(slots[i].getAmount() - taken);
                if (slots[i].getAmount() == 0) {
                    slots[i] = null;
                }
            }
        }
    }
}
