// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.entity.player;

import java.util.Map;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A player: profile, inventory (the main hand is its selected slot), food, abilities, attacks. */
public abstract class Player extends Avatar {
    private static final Map<Holder<Attribute>, Double> PLAYER_ATTRIBUTES = Map.of(
            Attributes.MOVEMENT_SPEED, 0.1, Attributes.ATTACK_DAMAGE, 1.0,
            Attributes.WAYPOINT_TRANSMIT_RANGE, 6.0E7, Attributes.WAYPOINT_RECEIVE_RANGE, 6.0E7);

    private final Inventory inventory = new Inventory(this);
    protected FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private final GameProfile gameProfile;
    protected int attackStrengthTicker;
    public int experienceLevel;
    public int totalExperience;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    @Override
    protected Map<Holder<Attribute>, Double> defaultAttributes() {
        return PLAYER_ATTRIBUTES;
    }

    public abstract boolean isCreative();

    @Override
    public abstract boolean isSpectator();

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public NameAndId nameAndId() {
        return new NameAndId(getUUID(), gameProfile.name());
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.name();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** The client reads the abilities straight from the server's player, so there is nothing to send. */
    public void onUpdateAbilities() {
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public boolean canEat(boolean always) {
        return abilities.invulnerable || always || foodData.needsFood();
    }

    // ---- equipment: the main hand is the selected inventory slot ---------------------------------

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot != EquipmentSlot.MAINHAND) {
            super.setItemSlot(slot, stack);
            return;
        }
        ItemStack previous = inventory.getSelectedItem();
        inventory.items.set(inventory.getSelectedSlot(), stack);
        onEquipItem(slot, previous, stack);
    }

    // ---- ticking ----------------------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
        attackStrengthTicker++;
        if (level() instanceof ServerLevel) foodData.tick(this);
        updatePlayerPose();
    }

    /** Flying keeps height (only the climb or sink the motion has) and brakes; else as any entity. */
    @Override
    public void travel(Vec3 input) {
        if (!abilities.flying || isPassenger()) {
            super.travel(input);
            return;
        }
        moveRelative(getFlyingSpeed(), input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 dm = getDeltaMovement();
        setDeltaMovement(dm.x * 0.91, dm.y * 0.6, dm.z * 0.91);
    }

    @Override
    protected float getFlyingSpeed() {
        if (abilities.flying && !isPassenger()) return abilities.getFlyingSpeed() * (isSprinting() ? 2.0F : 1.0F);
        return isSprinting() ? 0.026F : 0.02F;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return switch (pose) {
            case CROUCHING -> new EntityDimensions(0.6F, 1.5F, 1.27F);
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> new EntityDimensions(0.6F, 0.6F, 0.4F);
            case SLEEPING, DYING -> new EntityDimensions(0.2F, 0.2F, 0.2F);
            default -> new EntityDimensions(0.6F, 1.8F, 1.62F);
        };
    }

    /** Picks the pose for what the player does, falling back to smaller ones where it does not fit. */
    protected void updatePlayerPose() {
        if (!canPlayerFitWithinBlocksAndEntitiesWhen(Pose.SWIMMING)) return;
        Pose wanted = isFallFlying() ? Pose.FALL_FLYING : isSleeping() ? Pose.SLEEPING : isSwimming() ? Pose.SWIMMING
                : isAutoSpinAttack() ? Pose.SPIN_ATTACK
                : isShiftKeyDown() && !abilities.flying ? Pose.CROUCHING : Pose.STANDING;
        if (isSpectator() || isPassenger() || canPlayerFitWithinBlocksAndEntitiesWhen(wanted)) setPose(wanted);
        else setPose(canPlayerFitWithinBlocksAndEntitiesWhen(Pose.CROUCHING) ? Pose.CROUCHING : Pose.SWIMMING);
    }

    protected boolean canPlayerFitWithinBlocksAndEntitiesWhen(Pose pose) {
        return level().noCollision(this, getDimensions(pose).makeBoundingBox(position()).deflate(1.0E-7));
    }

    /** A sneaking player on the ground does not walk off an edge higher than its step. */
    @Override
    protected Vec3 maybeBackOffFromEdge(Vec3 movement, MoverType type) {
        if (abilities.flying || movement.y > 0.0 || type != MoverType.SELF && type != MoverType.PLAYER
                || !isShiftKeyDown() || !onGround()) return movement;
        double x = movement.x, z = movement.z, step = 0.05;
        float drop = maxUpStep();
        while (x != 0.0 && canFallAtLeast(x, 0.0, drop)) x = Math.abs(x) < step ? 0.0 : x - Math.copySign(step, x);
        while (z != 0.0 && canFallAtLeast(0.0, z, drop)) z = Math.abs(z) < step ? 0.0 : z - Math.copySign(step, z);
        while (x != 0.0 && z != 0.0 && canFallAtLeast(x, z, drop)) {
            x = Math.abs(x) < step ? 0.0 : x - Math.copySign(step, x);
            z = Math.abs(z) < step ? 0.0 : z - Math.copySign(step, z);
        }
        return new Vec3(x, movement.y, z);
    }

    private boolean canFallAtLeast(double dx, double dz, float height) {
        AABB b = getBoundingBox();
        return level().noCollision(this, new AABB(b.minX + dx, b.minY - height - 1.0E-5, b.minZ + dz,
                b.maxX + dx, b.minY, b.maxZ + dz));
    }

    /** Starts gliding when in the air with an elytra worn. */
    public boolean tryToStartFallFlying() {
        // Only the chest slot is checked here, while the game also refuses in water, under
        // levitation or with a broken elytra.
        if (onGround() || isFallFlying() || !getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA)) return false;
        fallFlying = true;
        return true;
    }

    // ---- combat -----------------------------------------------------------------------------------

    /** Ticks between full-strength hits. */
    public float getCurrentItemAttackStrengthDelay() {
        return (float) (20.0 / getAttributeValue(Attributes.ATTACK_SPEED));
    }

    public float getAttackStrengthScale(float partialTicks) {
        return Math.clamp((attackStrengthTicker + partialTicks) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F);
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    /**
     * Hits the target with the attack damage plus the weapon's, scaled by how charged the attack is;
     * a charged hit while sprinting knocks the target back further.
     */
    public void attack(Entity target) {
        // The game also skips targets that are not attackable or that skip the attack interaction;
        // this stub checks neither.
        if (target == this || !(level() instanceof ServerLevel level)) return;
        float scale = getAttackStrengthScale(0.5F);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) + getMainHandItem().getItem().getAttackDamageBonus();
        damage *= 0.2F + scale * scale * 0.8F;
        boolean strong = scale > 0.9F;
        boolean sprintHit = strong && isSprinting();
        // The game also denies this 1.5 critical while climbing, in water, blinded, or against a
        // non-living target; this stub checks none of those.
        if (strong && !sprintHit && fallDistance > 0.0 && !onGround() && !isPassenger()) damage *= 1.5F;
        resetAttackStrengthTicker();
        if (target.hurtServer(level, damageSources().playerAttack(this), damage) && sprintHit
                && target instanceof LivingEntity living) {
            double r = getYRot() * Math.PI / 180.0;
            living.knockback(0.5, Math.sin(r), -Math.cos(r));
            setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            setSprinting(false);
        }
    }

    /** A blocked hit: besides pushing the attacker back, a shield-disabling weapon disables the shield. */
    @Override
    protected void blockUsingItem(ServerLevel level, LivingEntity attacker) {
        super.blockUsingItem(level, attacker);
        ItemStack shield = getItemBlockingWith();
        var blocks = shield != null ? shield.get(net.minecraft.core.component.DataComponents.BLOCKS_ATTACKS) : null;
        float seconds = attacker.getSecondsToDisableBlocking();
        if (seconds > 0.0F && blocks != null) blocks.disable(level, this, seconds, shield);
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return super.isInvulnerableTo(level, source) || abilities.invulnerable && !source.bypassesEverything();
    }

    /** Uses a hand on another entity, at a point relative to it. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand, Vec3 location) {
        if (isSpectator()) return InteractionResult.PASS;
        // Only the entity's own interaction runs here, while the game falls back to the held
        // item's use on a living target.
        return entity.interact(this, hand);
    }

    /** Whether the game mode keeps this player from changing the block. */
    public boolean blockActionRestricted(Level level, BlockPos pos, GameType gameType) {
        // Adventure mode always restricts here, while the game lets a held item whose can-break
        // list matches the block through, and it checks mayBuild only in adventure mode.
        return gameType == GameType.SPECTATOR || gameType == GameType.ADVENTURE || !abilities.mayBuild;
    }

    public void closeContainer() {
        containerMenu.removed();
        containerMenu = inventoryMenu;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putInt("SelectedItemSlot", inventory.getSelectedSlot());
        out.putInt("foodLevel", foodData.getFoodLevel());
        out.putInt("XpLevel", experienceLevel);
        out.putBoolean("flying", abilities.flying);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        inventory.setSelectedSlot(in.getIntOr("SelectedItemSlot", 0));
        foodData.setFoodLevel(in.getIntOr("foodLevel", 20));
        experienceLevel = in.getIntOr("XpLevel", 0);
        abilities.flying = in.getBooleanOr("flying", false);
    }
}
