// Stand-in for the Bukkit server API: the potion effects GHeads gives.
package org.bukkit.potion;

public enum PotionEffectType { REGENERATION, ABSORPTION }
