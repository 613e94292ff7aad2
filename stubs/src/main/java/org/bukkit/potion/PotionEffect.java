// Stand-in for the Bukkit server API: an effect with its duration in ticks and amplifier.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean particles;

    /**
     * A null type is kept here, whereas Bukkit's constructor rejects it.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
    }

    public PotionEffectType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + " " + duration + " ticks amplifier " + amplifier + (ambient ? " ambient" : "") + (particles ? " particles" : "");
    }
}
