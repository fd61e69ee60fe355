package unnamed;

import java.util.Vector;

/**
 * Holds gold, score and per-category lists. Items hold ItemStack entries indexed by Item.category
 * (0 to 2), and resources hold ShopItem entries indexed by EquipDef.kind (0 to 7). Any other index
 * throws ArrayIndexOutOfBoundsException.
 */
public class Inventory {
    /**
     * The amount of gold the player currently has
     */
    public int gold = 0; // The amount of gold this inventory has
    /**
     * The amount of points the player currently has
     */
    public int score = 0;
    /**
     * The 3 categories of item collectible by the player in the game
     */
    public Vector[] items = new Vector[3];

    /**
     * The 8 categories in which the player can hold resources
     */
    public Vector[] resources;

    /**
     * Creates an empty inventory
     */
    public Inventory() {
	for (int i = 0; i < items.length; i++)
	    items[i] = new Vector();
	resources = new Vector[8];

	for (int i = 0; i < resources.length; i++)
	    resources[i] = new Vector();
    }

    /**
     * Adds an amount of gold to the player's inventory
     * 
     * @param amount
     *            the amount to add
     * @return the new amount of gold the player has
     */
    public int addGold(int amount) {
	gold += amount;

	// Negative amounts can spend past zero, so gold is clamped to 0. There is no upper cap.
	if (gold < 0) {
	    gold = 0;
	}
	return gold;
    }

    /**
     * Adds (or subtracts) a certain amount of points to the player's score
     * 
     * @param amount
     *            the positive or negative amount of points to add. If the
     *            amount is negative and the game's half cost flag is set,
     *            then the actual number of points added will be adjusted to
     *            half of the input amount.
     * @return the new score of the player
     */
    public int addScore(int amount) {
	// Integer division rounds toward zero, so -5 becomes -2.
	if (amount < 0 && GameCanvas.halfCostFlag) {
	    amount = amount / 2;
	}

	if (amount > 0) {
	    // Score is capped at 999999999; for example, 999999990 plus 20 returns 999999999.
	    if (score + amount >= 999999999) {
		score = 999999999;
		return score;
	    }
	}
	score += amount;

	// Losses never take the score below 0.
	if (score < 0) {
	    score = 0;
	}
	return score;
    }

    /**
     * Adds a certain quantity of an item to the player's inventory
     * 
     * @param item
     *            the Item to be altered in the inventory
     * @param amount
     *            the number to increment or decrement the item's count. If the
     *            inventory count of the item is reduced to 0 or less, then the
     *            item entry is purged from the inventory.
     * @return the new quantity of this item that the player has
     */
    public int addItem(Item item, int amount) {
	// Null items and zero amounts change nothing and return 0, not the current count.
	if (item == null) {
	    return 0;
	}

	if (amount == 0) {
	    return 0;
	}
	byte kind;
	boolean existed;
	boolean failed;
	int index;
	kind = item.category;
	existed = false;
	failed = false;
	index = 0;

	// An existing stack is adjusted in place. A count of 0 or less removes the entry and returns
	// 0.
	for (int i = 0; i < items[kind].size(); i++) {
	    ItemStack weaponHolder = (ItemStack) items[kind].elementAt(i);

	    if (weaponHolder.item.id == item.id) {
		weaponHolder.count += amount;

		if (weaponHolder.count <= 0) {
		    items[kind].removeElementAt(i);
		    return 0;
		}
		existed = true;
		return weaponHolder.count;
	    }
	}

	// Finds the first stack with a larger id, so each category stays sorted by ascending id. The
	// index stays 0 for an empty list and becomes -1 when every id is smaller, which means append.
	for (int i = 0; i < items[kind].size(); i++) {
	    ItemStack weaponHolder = (ItemStack) items[kind].elementAt(i);

	    if (item.id < weaponHolder.item.id) {
		index = i;
		break;
	    } else {
		index = -1;
	    }
	}

	// A negative amount for an item not held adds nothing.
	if (amount > 0 && !failed) {
	    ItemStack newWeapon = new ItemStack(item, amount);

	    if (index != -1) {
		items[kind].insertElementAt(newWeapon, index);
	    } else {
		items[kind].addElement(newWeapon);
	    }
	    return amount;
	}
	return 0;
    }

    /**
     * Returns the count of a certain item in the player's inventory
     * 
     * @param item
     *            the item type to search for in the player's inventory
     * @return the number of items of this type that the player has. Will
     *         return 0 if the player has none.
     */
    public int getItemCount(Item item) {
	// Unlike addItem, a null item throws NullPointerException here.
	byte kind = item.category;

	for (int i = 0; i < items[kind].size(); i++) {
	    ItemStack stack = (ItemStack) items[kind].elementAt(i);

	    if (stack.item.id == item.id) {
		return stack.count;
	    }
	}
	return 0;
    }

    /**
     * Adds a certain quantity of an EquipDef (resource) to the player's
     * inventory
     * 
     * @param equip
     *            the EquipDef to be altered in the inventory
     * @param amount
     *            the number to increment or decrement the item's count. If the
     *            inventory count of the item is reduced to 0 or less, then the
     *            item entry is purged from the inventory.
     * @return the new quantity of this item that the player has
     */
    public int addResource(EquipDef equip, int amount) {
	// Same rules as addItem, except new entries are appended, so resource lists keep insertion
	// order rather than id order.
	if (equip == null) {
	    return 0;
	}

	if (amount == 0) {
	    return 0;
	}
	byte kind;
	boolean existed;
	boolean failed;
	kind = equip.kind;
	existed = false;
	failed = false;

	for (int i = 0; i < resources[kind].size(); i++) {
	    ShopItem shopItem = (ShopItem) resources[kind].elementAt(i);

	    if (shopItem.item.id == equip.id) {
		shopItem.count += amount;

		if (shopItem.count <= 0) {
		    resources[kind].removeElementAt(i);
		    return 0;
		}
		existed = true;
		return shopItem.count;
	    }
	}

	if (amount > 0 && !failed) {
	    ShopItem shopItem = new ShopItem(equip, amount);
	    resources[kind].addElement(shopItem);
	    return amount;
	}
	return 0;
    }

    /**
     * Returns the quantity of a given resource in the player's inventory
     * 
     * @param equip -
     *            the EquipDef of the resource to be checked
     * @return the amount of the given resource the player has
     */
    public int getResourceCount(EquipDef equip) {
	byte kind = equip.kind;

	for (int i = 0; i < resources[kind].size(); i++) {
	    ShopItem shopItem = (ShopItem) resources[kind].elementAt(i);

	    if (shopItem.item.id == equip.id) {
		return shopItem.count;
	    }
	}
	return 0;
    }

    /**
     * Constructs and returns an array of alternating IDs and quantities which
     * reference the items currently in the inventory
     * 
     * @return an array of IDs and quantities, sized to the number of different
     *         items the player owns. It will return null if the player has no
     *         items.
     */
    public int[] getItemPairs() {
	// Returns null, not an empty array, when nothing is held.
	int count = 0;

	for (int i = 0; i < items.length; i++)
	    count += items[i].size();

	if (count == 0) {
	    return null;
	}
	// Two slots per stack, ordered by category then list position; stacks (id 4, count 2) and (id
	// 9, count 1) give [4, 2, 9, 1].
	int[] pairs = new int[count * 2];
	int index = 0;
	for (int i = 0; i < items.length; i++)
	    for (int j = 0; j < items[i].size(); j++) {
		ItemStack stack = (ItemStack) items[i].elementAt(j);
		pairs[index] = stack.item.id;
		index++;
		pairs[index] = stack.count;
		index++;
	    }
	return pairs;
    }

    /**
     * Constructs and returns an array of alternating IDs and quantities which
     * reference the resources currently in the inventory (all resources)
     * 
     * @return an array of IDs and quantities, sized to the number of different
     *         resources the player owns. It will return null if the player
     *         has no resources.
     */
    public int[] getResourcePairs() {
	int count = 0;

	for (int i = 0; i < resources.length; i++)
	    count += resources[i].size();

	if (count == 0) {
	    return null;
	}
	// Same layout as getItemPairs, with id then count for each resource and kinds 0 to 7 in order.
	int[] pairs = new int[count * 2];
	int index = 0;
	for (int i = 0; i < resources.length; i++)
	    for (int j = 0; j < resources[i].size(); j++) {
		ShopItem shopItem = (ShopItem) resources[i].elementAt(j);
		pairs[index] = shopItem.item.id;
		index++;
		pairs[index] = shopItem.count;
		index++;
	    }
	return pairs;
    }

    /**
     * Returns a vector consisting of all resources of a certain kind that the
     * player holds.
     * 
     * @param kind
     *            the byte kind code for the resource type, as used in the
     *            resources array
     * @return a new Vector of the ShopItem objects of that kind
     */
    public Vector getResourcesOfKind(byte kind) {
	// The Vector is new, but its ShopItem entries are the held ones, so changing a count changes
	// the inventory.
	Vector vec = new Vector();

	for (int i = 0; i < resources[kind].size(); i++)
	    vec.addElement(resources[kind].elementAt(i));
	return vec;
    }

    /**
     * Returns a vector of the ItemStacks in all but the last item category
     * whose item kind is 0 or 1.
     * 
     * @return a Vector of ItemStacks. The returned Vector will always be
     *         non-null but may be empty.
     */
    public Vector getFilteredItems() {
	Vector list = new Vector();

	// The last item category (index 2) is never scanned.
	for (int i = 0; i < items.length - 1; i++)
	    for (int j = 0; j < items[i].size(); j++) {
		ItemStack stack = (ItemStack) items[i].elementAt(j);

		if (stack.item.category == 0
			|| stack.item.category == 1) {
		    list.addElement(stack);
		}
	    }
	return list;
    }

    /**
     * Partitions this inventory into two lists: the filtered items (as in
     * getFilteredItems) and all resources.
     * 
     * @return a Vector[] array of 2 lists: Items, then Resources.
     */
    public Vector[] partitionStock() {
	// Both lists share the live ItemStack and ShopItem objects with this inventory.
	Vector[] split = new Vector[2];

	for (int i = 0; i < split.length; i++)
	    split[i] = new Vector();

	for (int i = 0; i < items.length - 1; i++)
	    for (int j = 0; j < items[i].size(); j++) {
		ItemStack stack = (ItemStack) items[i].elementAt(j);

		if (stack.item.category == 0
			|| stack.item.category == 1) {
		    split[0].addElement(stack);
		}
	    }

	// Compile all resources
	for (int i = 0; i < resources.length; i++)
	    for (int j = 0; j < resources[i].size(); j++) {
		ShopItem res = (ShopItem) resources[i].elementAt(j);

		split[1].addElement(res);
	    }

	return split;
    }
}
