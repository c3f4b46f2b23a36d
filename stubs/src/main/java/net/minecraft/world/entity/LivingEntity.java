// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.waypoints.WaypointTransmitter;

/**
 * An entity with health, absorption, attributes, equipment, effects and item use, that walks where
 * {@code xxa}/{@code zza} point it, jumps, takes damage, is knocked back and dies.
 */
public abstract class LivingEntity extends Entity implements WaypointTransmitter {
    protected static final EntityDataAccessor<Byte> DATA_LIVING_ENTITY_FLAGS = SynchedEntityData.defineId(LivingEntity.class);
    private static final int FLAG_USING = 1;
    private static final int FLAG_OFF_HAND = 2;
    private static final AttributeModifier SPEED_MODIFIER_SPRINTING = new AttributeModifier(
            Identifier.withDefaultNamespace("sprinting"), 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    private final AttributeMap attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private float health;
    private float absorptionAmount;
    protected boolean dead;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    protected float lastHurt;
    public float yHeadRot;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    private int noJumpDelay;
    private LivingEntity lastHurtByMob;
    private DamageSource lastDamageSource;
    private long lastDamageStamp;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usingHand = InteractionHand.MAIN_HAND;
    public boolean swinging;
    public InteractionHand swingingArm;
    public int swingTime;
    protected boolean fallFlying;
    protected int autoSpinAttackTicks;
    private Optional<BlockPos> sleepingPos = Optional.empty();

    protected LivingEntity(EntityType<? extends LivingEntity> type, net.minecraft.world.level.Level level) {
        super(type, level);
        attributes = new AttributeMap(defaultAttributes(), inst -> onAttributeUpdated(inst.getAttribute()));
        entityData.define(DATA_LIVING_ENTITY_FLAGS, (byte) 0);
        health = getMaxHealth();
    }

    /** Base values for this kind of entity; attributes not named start at their default. */
    protected Map<Holder<Attribute>, Double> defaultAttributes() {
        return Map.of();
    }

    // ---- attributes --------------------------------------------------------------------------------

    public AttributeMap getAttributes() {
        return attributes;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    /** Keeps health within a lowered maximum, and the level's locator bar in step with the range. */
    protected void onAttributeUpdated(Holder<Attribute> attribute) {
        if (attribute.is(Attributes.MAX_HEALTH) && getHealth() > getMaxHealth()) setHealth(getMaxHealth());
        if (attribute.is(Attributes.WAYPOINT_TRANSMIT_RANGE) && level() instanceof ServerLevel sl) {
            if (isTransmittingWaypoint()) sl.getWaypointManager().trackWaypoint(this);
            else sl.getWaypointManager().untrackWaypoint(this);
        }
    }

    @Override
    public boolean isTransmittingWaypoint() {
        return getAttributeValue(Attributes.WAYPOINT_TRANSMIT_RANGE) > 0.0;
    }

    public float getSpeed() {
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    @Override
    public float maxUpStep() {
        return (float) getAttributeValue(Attributes.STEP_HEIGHT);
    }

    @Override
    public void setSprinting(boolean sprinting) {
        super.setSprinting(sprinting);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        speed.removeModifier(SPEED_MODIFIER_SPRINTING.id());
        if (sprinting) speed.addTransientModifier(SPEED_MODIFIER_SPRINTING);
    }

    // ---- health ----------------------------------------------------------------------------------

    public final float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
        if (this.health > 0) dead = false;
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (health > 0) setHealth(health + amount);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        // Unlike the game, which also caps absorption at the max-absorption attribute, this stub
        // only keeps it from going below zero.
        absorptionAmount = Math.max(0.0F, amount);
    }

    /** Armour points from what is worn plus the armour attribute. */
    public int getArmorValue() {
        // Unlike the game, where worn armour adds to the armour attribute and the value is just
        // that attribute, this stub adds each armour item's points on top.
        int armor = (int) getAttributeValue(Attributes.ARMOR);
        for (EquipmentSlot slot : EquipmentSlot.values())
            if (slot.isArmor()) armor += getItemBySlot(slot).getItem().getArmor();
        return armor;
    }

    // ---- ticking and movement -----------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        updatingUsingItem();
        aiStep();
        detectEquipmentUpdates();
        tickEffects();
        if (hurtTime > 0) hurtTime--;
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
        if (isDeadOrDying()) tickDeath();
    }

    /** Takes the jump and walk input of this tick and moves. */
    public void aiStep() {
        if (noJumpDelay > 0) noJumpDelay--;
        if (isDeadOrDying()) {
            xxa = zza = 0;
            jumping = false;
        }
        if (jumping) {
            if (onGround() && noJumpDelay == 0) {
                jumpFromGround();
                noJumpDelay = 10;
            }
        } else {
            noJumpDelay = 0;
        }
        xxa *= 0.98F;
        zza *= 0.98F;
        travel(new Vec3(xxa, yya, zza));
    }

    /** Accelerates along the facing by the input, moves, then applies gravity and friction. */
    public void travel(Vec3 input) {
        // Unlike the game, which reads the friction of the block underfoot, this stub always uses
        // 0.6, the friction of ordinary blocks, on the ground; water, lava and gliding are not
        // handled here.
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        float speed = onGround() ? getSpeed() * (0.21600002F / (0.6F * 0.6F * 0.6F)) : getFlyingSpeed();
        moveRelative(speed, input);
        move(MoverType.SELF, getDeltaMovement());
        if (onGround()) fallFlying = false;
        Vec3 dm = getDeltaMovement();
        setDeltaMovement(dm.x * friction, (dm.y - 0.08) * 0.98, dm.z * friction);
    }

    protected float getFlyingSpeed() {
        return 0.02F;
    }

    /** Adds the input, turned by the yaw and scaled to {@code speed}, to the motion. */
    public void moveRelative(float speed, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(speed);
        double sin = Math.sin(getYRot() * Math.PI / 180.0), cos = Math.cos(getYRot() * Math.PI / 180.0);
        addDeltaMovement(new Vec3(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    protected float getJumpPower() {
        MobEffectInstance boost = getEffect(MobEffects.JUMP_BOOST);
        // Unlike the game, this stub ignores the jump factor of the block stood on, so blocks such
        // as honey do not weaken the jump.
        return (float) getAttributeValue(Attributes.JUMP_STRENGTH) + (boost == null ? 0 : 0.1F * (boost.getAmplifier() + 1));
    }

    public void jumpFromGround() {
        float power = getJumpPower();
        if (power <= 1.0E-5F) return;
        Vec3 dm = getDeltaMovement();
        setDeltaMovement(dm.x, Math.max(power, dm.y), dm.z);
        if (isSprinting()) {
            double r = getYRot() * Math.PI / 180.0;
            addDeltaMovement(new Vec3(-Math.sin(r) * 0.2, 0, Math.cos(r) * 0.2));
        }
    }

    public boolean onClimbable() {
        return !isSpectator() && getInBlockState().is(BlockTags.CLIMBABLE);
    }

    @Override
    protected void onBelowWorld() {
        if (level() instanceof ServerLevel sl) hurtServer(sl, damageSources().fellOutOfWorld(), 4.0F);
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public boolean isAutoSpinAttack() {
        return autoSpinAttackTicks > 0;
    }

    public boolean isSleeping() {
        return sleepingPos.isPresent();
    }

    public void stopSleeping() {
        sleepingPos = Optional.empty();
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /** Starts the arm swing; the client sees the server's entity, so there is no packet either way. */
    public void swing(InteractionHand hand, boolean updateSelf) {
        swinging = true;
        swingTime = 0;
        swingingArm = hand;
    }

    /** True when no block stands between the eyes of this entity and of {@code other}. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        double dist = from.distanceTo(to);
        if (dist > 128.0) return false;
        int steps = Math.max(1, (int) Math.ceil(dist / 0.1));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.containing(from.lerp(to, (double) i / steps));
            if (pos.equals(last)) continue;
            last = pos;
            VoxelShape shape = level().getBlockState(pos).getCollisionShape(level(), pos);
            if (!shape.isEmpty()) {
                BlockHitResult hit = shape.clip(from, to, pos);
                if (hit != null) return false;
            }
        }
        return true;
    }

    // ---- equipment -------------------------------------------------------------------------------

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack previous = getItemBySlot(slot);
        equipment.put(slot, stack);
        onEquipItem(slot, previous, stack);
    }

    /** Called when a slot gets a new stack; the stand-in has no sounds or events to send for it. */
    public void onEquipItem(EquipmentSlot slot, ItemStack previous, ItemStack stack) {
    }

    /** Called when a worn item breaks; the stand-in has no break effect to show. */
    protected void onEquippedItemBroken(Item item, EquipmentSlot slot) {
    }

    /** Notes which slots changed since the last check; returns nothing, as in the game. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot);
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            if (now.getCount() != before.getCount() || !ItemStack.isSameItemSameComponents(now, before))
                lastEquipment.put(slot, now.copy());
        }
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    // ---- item use --------------------------------------------------------------------------------

    private void setLivingEntityFlag(int flag, boolean on) {
        byte b = entityData.get(DATA_LIVING_ENTITY_FLAGS);
        entityData.set(DATA_LIVING_ENTITY_FLAGS, (byte) (on ? b | flag : b & ~flag));
    }

    public boolean isUsingItem() {
        return (entityData.get(DATA_LIVING_ENTITY_FLAGS) & FLAG_USING) != 0;
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        int duration = stack.getUseDuration(this);
        if (duration <= 0) return;
        useItem = stack;
        useItemRemaining = duration;
        usingHand = hand;
        setLivingEntityFlag(FLAG_USING, true);
        setLivingEntityFlag(FLAG_OFF_HAND, hand == InteractionHand.OFF_HAND);
    }

    public void stopUsingItem() {
        setLivingEntityFlag(FLAG_USING, false);
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** Lets go of the use key: the item stops being used (nothing here acts on release). */
    public void releaseUsingItem() {
        stopUsingItem();
    }

    private void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (!ItemStack.isSameItem(getItemInHand(usingHand), useItem)) {
            stopUsingItem();
            return;
        }
        useItem = getItemInHand(usingHand);
        if (--useItemRemaining <= 0) {
            ItemStack result = useItem.finishUsingItem(level(), this);
            setItemInHand(usingHand, result.isEmpty() ? ItemStack.EMPTY : result);
            stopUsingItem();
        }
    }

    /** The raised shield that blocks right now, or null while none is up long enough. */
    public ItemStack getItemBlockingWith() {
        if (!isUsingItem() || useItem.isEmpty()) return null;
        BlocksAttacks blocks = useItem.get(DataComponents.BLOCKS_ATTACKS);
        if (blocks == null) return null;
        return getTicksUsingItem() >= blocks.blockDelayTicks() ? useItem : null;
    }

    /** Seconds this entity's weapon disables a shield it hits. */
    public float getSecondsToDisableBlocking() {
        return getMainHandItem().getItem().getDisableBlockingSeconds();
    }

    /** How much of the damage a raised shield stops: all of a hit from in front, else none. */
    protected float applyItemBlocking(ServerLevel level, DamageSource source, float damage) {
        // Unlike the game, which scales the blocked part by the shield component's damage
        // reductions and blocking angle, this stub stops the whole hit from any point in front.
        if (damage <= 0.0F || source.bypassesEverything()) return 0.0F;
        ItemStack shield = getItemBlockingWith();
        if (shield == null) return 0.0F;
        Vec3 from = source.getSourcePosition();
        if (from != null) {
            Vec3 look = calculateViewVector(0.0F, getYRot());
            Vec3 to = new Vec3(from.x - getX(), 0, from.z - getZ());
            if (to.dot(look) <= 0.0) return 0.0F;
        }
        if (source.getDirectEntity() instanceof LivingEntity attacker) blockUsingItem(level, attacker);
        return damage;
    }

    /** A hit was blocked: the attacker is pushed back. */
    protected void blockUsingItem(ServerLevel level, LivingEntity attacker) {
        attacker.knockback(0.5, getX() - attacker.getX(), getZ() - attacker.getZ());
    }

    // ---- effects ---------------------------------------------------------------------------------

    public boolean addEffect(MobEffectInstance effect) {
        // Unlike the game, this stub always accepts the effect and replaces any running one of the
        // same kind, with no merging of amplifier or duration and no immunity check.
        activeEffects.put(effect.getEffect(), effect);
        if (effect.getEffect().is(MobEffects.ABSORPTION))
            setAbsorptionAmount(Math.max(getAbsorptionAmount(), 4.0F * (effect.getAmplifier() + 1)));
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffectInstance e : new ArrayList<>(activeEffects.values())) onEffectRemoved(e);
        activeEffects.clear();
        return true;
    }

    private void onEffectRemoved(MobEffectInstance effect) {
        if (effect.getEffect().is(MobEffects.ABSORPTION)) setAbsorptionAmount(0.0F);
    }

    private void tickEffects() {
        List<Holder<MobEffect>> ended = new ArrayList<>();
        for (MobEffectInstance e : activeEffects.values()) {
            // The game counts regeneration by the effect's remaining duration, whereas this stub
            // counts it by the entity's tick count; it also handles no other effect's per-tick
            // action.
            if (e.getEffect().is(MobEffects.REGENERATION) && tickCount % Math.max(1, 50 >> e.getAmplifier()) == 0)
                heal(1.0F);
            if (!e.tickDown()) ended.add(e.getEffect());
        }
        for (Holder<MobEffect> h : ended) onEffectRemoved(activeEffects.remove(h));
    }

    // ---- damage ----------------------------------------------------------------------------------

    /**
     * Blocks with a raised shield first, then takes the rest from absorption and health (cooldown
     * frames count only a bigger hit), knocks back away from the attacker, and at zero health tries a
     * totem and otherwise dies. True unless a shield stopped the whole hit.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return false;
        if (isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        float blocked = applyItemBlocking(level, source, amount);
        amount -= blocked;
        boolean fullyBlocked = blocked > 0.0F && amount <= 0.0F;
        boolean newHit = true;
        if (invulnerableTime > 10 && !source.bypassesEverything()) {
            if (amount <= lastHurt) return false;
            actuallyHurt(level, source, amount - lastHurt);
            lastHurt = amount;
            newHit = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(level, source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        if (source.getEntity() instanceof LivingEntity attacker) lastHurtByMob = attacker;
        if (newHit) {
            if (!fullyBlocked) markHurt();
            Entity direct = source.getDirectEntity();
            if (direct != null && !source.is(DamageTypeTags.IS_EXPLOSION) && !fullyBlocked)
                knockback(0.4, direct.getX() - getX(), direct.getZ() - getZ());
        }
        if (isDeadOrDying() && !checkTotemDeathProtection(source)) die(source);
        lastDamageSource = source;
        lastDamageStamp = level.getGameTime();
        return !fullyBlocked;
    }

    /** Armour takes its share (and wears), then absorption, then health. */
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (!source.bypassesEverything()) {
            hurtArmor(amount);
            // Unlike the game, this stub ignores armour toughness, the size of the hit, resistance
            // and protection enchantments, and takes a flat armour/25 share, capped at 20 points.
            amount *= 1.0F - Math.min(getArmorValue(), 20) / 25.0F;
        }
        float rest = Math.max(amount - getAbsorptionAmount(), 0.0F);
        setAbsorptionAmount(getAbsorptionAmount() - (amount - rest));
        if (rest != 0.0F) setHealth(getHealth() - rest);
    }

    /** Each worn armour piece loses a quarter of the hit (at least 1) of durability; a worn-out one breaks. */
    private void hurtArmor(float amount) {
        int wear = Math.max(1, (int) (amount / 4.0F));
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            Integer max = stack.get(DataComponents.MAX_DAMAGE);
            if (!slot.isArmor() || max == null) continue;
            Integer damage = stack.get(DataComponents.DAMAGE);
            int now = (damage == null ? 0 : damage) + wear;
            if (now < max) {
                stack.set(DataComponents.DAMAGE, now);
                continue;
            }
            setItemSlot(slot, ItemStack.EMPTY);
            onEquippedItemBroken(stack.getItem(), slot);
        }
    }

    /** Pushes away from the point (x, z) is measured from, less by knockback resistance. */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        while (x * x + z * z < 1.0E-5) {
            x = (random.nextDouble() - random.nextDouble()) * 0.01;
            z = (random.nextDouble() - random.nextDouble()) * 0.01;
        }
        Vec3 push = new Vec3(x, 0, z).normalize().scale(strength);
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x / 2 - push.x, onGround() ? Math.min(0.4, v.y / 2 + strength) : v.y, v.z / 2 - push.z);
    }

    /** A totem of undying in a hand is used up and keeps the entity alive with one health point. */
    private boolean checkTotemDeathProtection(DamageSource source) {
        if (source.bypassesEverything()) return false;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = getItemInHand(hand);
            if (stack.is(Items.TOTEM_OF_UNDYING)) {
                stack.shrink(1);
                if (stack.isEmpty()) setItemInHand(hand, ItemStack.EMPTY);
                setHealth(1.0F);
                removeAllEffects();
                addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
                addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
                addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
                return true;
            }
        }
        return false;
    }

    /** Plays the extra hurt sound; the stand-in has no sound. */
    protected void playSecondaryHurtSound(DamageSource source) {
    }

    /**
     * Unlike the game, dying here drops no loot, awards no kill and sends no death event; it only
     * sets the flag and ends item use.
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        stopUsingItem();
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved() && !(this instanceof net.minecraft.world.entity.player.Player))
            remove(RemovalReason.KILLED);
    }

    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE);
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        // Unlike the game, this stub saves only these four values, with no active effects,
        // attributes or equipment.
        out.putFloat("Health", health);
        out.putFloat("AbsorptionAmount", absorptionAmount);
        out.putInt("HurtTime", hurtTime);
        out.putInt("DeathTime", deathTime);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        setHealth(in.getFloatOr("Health", getMaxHealth()));
        setAbsorptionAmount(in.getFloatOr("AbsorptionAmount", 0.0F));
        hurtTime = in.getIntOr("HurtTime", 0);
        deathTime = in.getIntOr("DeathTime", 0);
    }
}
