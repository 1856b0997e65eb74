/**
 * An item the nurse carries: a treatment a patient needs (0-4, 9-13, 18, 19),
 * a recovery item from the right cart (5-8, 14 heals everybody, 16 heals one),
 * a wildcard (15, 17), the leftover a cured patient leaves in the bed (20),
 * or a step no cart offers (22).
 */
public final class Item {
    public int type;
    public int posX;
    public int posY;

    public Item(int type) {
        this.type = type;
    }

    public final Item copy() {
        Item item = new Item(this.type);
        item.posX = this.posX;
        item.posY = this.posY;
        return item;
    }

    public final boolean isRecovery() {
        return (this.type >= 5 && this.type <= 8) || this.type == 14 || this.type == 16;
    }

    // two items of the same type are the same item (the carts look them up by type)
    public final boolean equals(Object other) {
        return other instanceof Item && ((Item) other).type == this.type;
    }

    public final int hashCode() {
        return this.type;
    }
}
