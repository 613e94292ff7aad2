// Stand-in for the Bukkit server API: a keyed crafting recipe of rows of symbols.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] shape = new String[0];
    private final Map<Character, Material> ingredients = new LinkedHashMap<Character, Material>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    /**
     * Rows and symbols go unchecked here. Bukkit throws unless there are one to three equal rows
     * of one to three symbols.
     */
    public ShapedRecipe shape(String... shape) {
        this.shape = shape.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        ingredients.put(key, ingredient);
        return this;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public List<String> getShape() {
        return Arrays.asList(shape);
    }

    public Map<Character, Material> getIngredientMap() {
        return ingredients;
    }

    public ItemStack getResult() {
        return result.clone();
    }

    @Override
    public String toString() {
        return key + " shape=" + getShape() + " ingredients=" + ingredients + " result=" + result;
    }
}
