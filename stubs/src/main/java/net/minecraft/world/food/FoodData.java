// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.food;

import net.minecraft.world.entity.player.Player;

/** A player's hunger: food level (0 to 20), saturation, and natural healing while well fed. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private int tickTimer;

    public FoodData() {
    }

    public void eat(FoodProperties food) {
        foodLevel = Math.min(foodLevel + food.nutrition(), 20);
        saturationLevel = Math.min(saturationLevel + food.nutrition() * food.saturation() * 2.0F, foodLevel);
    }

    /** Heals the player one point every 80 ticks while the food level is 18 or more. */
    public void tick(Player player) {
        if (foodLevel >= 18 && player.getHealth() > 0 && player.getHealth() < player.getMaxHealth()) {
            if (++tickTimer >= 80) {
                player.heal(1.0F);
                tickTimer = 0;
                if (saturationLevel > 0) saturationLevel = Math.max(saturationLevel - 1.5F, 0);
                else foodLevel = Math.max(foodLevel - 1, 0);
            }
        } else {
            tickTimer = 0;
        }
    }

    public boolean needsFood() {
        return foodLevel < 20;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }
}
