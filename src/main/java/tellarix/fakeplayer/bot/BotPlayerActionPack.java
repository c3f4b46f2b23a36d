/*
 * Emulates a client's key presses for a server-side player, driven once per server tick through
 * onUpdate. Each ActionType owns one slot in slots; start, stop and startOrExtender install or
 * remove Actions, and tickClicks advances every filled slot each tick, firing use, attack, jump,
 * drop, swap and swing through the player's game mode and connection as a client would. Alongside
 * the slots, the pack keeps movement input (eased toward the requested forward and strafe values),
 * sneak and sprint intent, survival mining progress, a head-turn ease, jump and vehicle-jump
 * state, and queued auto-jumps. The tick order in tickActions matters: queued jumps and head
 * easing run before clicks, so traces use this tick's aim, and movement is written last.
 */
package tellarix.fakeplayer.bot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ClientboundSetHeldSlotPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import tellarix.bot.ai.CloseDebug;
import tellarix.compat.McCompat;
import tellarix.fakeplayer.util.RayTrace;
import tellarix.util.HeadMotion;
import tellarix.util.WebDetect;

// Per-tick input emulation for a server-side player. Each ActionType has one slot holding an Action
// that fires once, on an interval, or continuously (optionally for a limited number of ticks).
public class BotPlayerActionPack {
    /**
     * Declaration order is also firing order in tickClicks: USE runs before ATTACK, which lets a
     * successful use suppress the attack in the same tick.
     */
    public enum ActionType {
        USE, ATTACK, JUMP, DROP_ITEM, DROP_STACK, SWAP_HANDS, SWING;

        /**
         * Cached once so the tick loop does not allocate a fresh values() array every tick.
         */
        static final ActionType[] ALL = values();

        /**
         * Only SWING still fires for a spectator; every other type is skipped by advance and
         * fireAgain, which also skip its idle step.
         */
        boolean worksInSpectator() { return this == SWING; }
    }

    /**
     * One scheduled key press: fires after wait ticks, repeats every period ticks until fired
     * reaches repeats, and ends early when a positive lifetime runs out.
     */
    public static class Action {
        /**
         * Set once the action has finished; the slot is nulled at the start of the next
         * tickClicks, not immediately.
         */
        public boolean done;
        /**
         * Every factory here builds through the private constructor, which leaves this null, so
         * SWING falls back to the main hand.
         */
        public final InteractionHand hand;
        /**
         * Number of fires before the action ends; -1 means unlimited, since fired only ever counts
         * up from zero.
         */
        final int repeats;
        /**
         * Ticks between fires; 1 fires every tick.
         */
        final int period;
        /**
         * Marks a held key: advance skips the release-before-press step, a held attack only resets
         * the cooldown instead of striking, and a held jump holds rather than taps.
         */
        final boolean hold;
        /**
         * Ticks left before the action ends; -1 means no limit. With continuous(10), advance
         * decrements it to 9 on the first tick and fires, fires through the ninth tick, and ends
         * at 0 on the tenth tick without firing, so it fires 9 times.
         */
        int lifetime;
        /**
         * Fires so far, compared with repeats after every fire.
         */
        int fired;
        /**
         * Countdown to the next fire, decremented before the check: starting at period,
         * interval(20) first fires on its 20th tick and once() fires on its first.
         */
        int wait;

        private Action(int repeats, int period, boolean hold, int lifetime) {
            this.repeats = repeats;
            this.period = period;
            this.hold = hold;
            this.lifetime = lifetime;
            this.hand = null;
            this.wait = period;
        }

        /**
         * One press, fired on the first tick it is advanced, then released and marked done.
         */
        public static Action once() {
            return new Action(1, 1, false, -1);
        }

        /**
         * Held every tick until stopped or replaced.
         */
        public static Action continuous() {
            return new Action(-1, 1, true, -1);
        }

        public static Action continuous(int lifetime) {
            return new Action(-1, 1, true, lifetime);
        }

        /**
         * A separate press every interval ticks; between presses advance idles the key.
         */
        public static Action interval(int interval) {
            return new Action(-1, interval, false, -1);
        }

        public static Action interval(int interval, int lifetime) {
            return new Action(-1, interval, false, lifetime);
        }
    }

    public final ServerPlayer player;
    /**
     * Indexed by ActionType ordinal; null means nothing is bound for that type.
     */
    private final Action[] slots = new Action[ActionType.ALL.length];

    /**
     * Requested sneak, also read by applyMovement for the speed scale and for sinking while
     * flying.
     */
    private boolean sneaking;
    /**
     * Sprint intent; tickSprint may suspend the player's actual sprint without clearing this, and
     * restores it when allowed.
     */
    private boolean sprinting;
    /**
     * Requested input; applyMovement eases applied values toward it rather than writing it
     * directly.
     */
    private float forward;
    private float strafing;
    /**
     * The eased input actually written to the player each tick.
     */
    private float appliedForward;
    private float appliedStrafing;
    /**
     * Per-tick input step when moving away from zero: from 0 to 1 takes five ticks (0.22, 0.44,
     * 0.66, 0.88, 1.0).
     */
    private static final float MOVE_ACCEL = 0.22F;
    /**
     * Per-tick step when moving toward zero: from 1 to 0 takes two ticks (0.2, then 0).
     */
    private static final float MOVE_DECEL = 0.8F;
    /**
     * Extra multiplier on movement, kept within 0.1 to 1.0 by setSpeedScale.
     */
    private float speedScale = 1.0F;
    private static final double FLY_CLIMB = 0.15; // vertical velocity added per tick while flying (jump rises, sneak sinks)
    /**
     * Block whose survival breaking is in progress, or null when nothing is being mined.
     */
    private BlockPos miningPos;
    /**
     * Summed per-tick destroy progress for miningPos; the block breaks once it reaches 1.0.
     */
    private float miningProgress;
    /**
     * Attack fires to skip after a block breaks, counted down inside mine.
     */
    private int mineCooldown;
    /**
     * Use fires to skip after a successful use; while it runs, clickUse reports success without
     * acting.
     */
    private int useCooldown;
    public boolean autoJump = false;
    // Auto-jumps queued for the coming ticks; each tick one is consumed as a jump press.
    private int autoJumpQueued;
    /**
     * Server tick of the last plain jump tap. The initial -100 keeps the first tap from counting
     * as a double tap, since now + 100 is always more than 7.
     */
    private long lastTapTick = -100;
    /**
     * True while a held jump is climbing in flight; applyMovement adds FLY_CLIMB each tick while
     * it is set.
     */
    private boolean holdingJump;
    // Ticks left on the jump press for vehicles that don't take mount jumps; the key is
    // released the tick after it runs out.
    private int vehicleJumpTicks;
    /**
     * Set when vehicleJumpTicks reaches zero so that tickVehicleJump lets go of the key on the
     * following tick.
     */
    private boolean releaseVehicleJump;
    // Charge of a held mount jump, capped at 100.
    private int mountJumpCharge;
    // Head-turn interpolation (a `look`/`turn` with a duration eases across ticks).
    private int easeTicks;
    private float easeYaw, easePitch, easeYawStep, easePitchStep;

    /**
     * A callback to run on the first runDelayed whose server tick count is at or past dueTick.
     */
    private record Delayed(long dueTick, Runnable run) {}

    private final List<Delayed> delayed = new ArrayList<>();

    /**
     * stopAll also resets the player's sneak and sprint, so the pack starts from a known idle
     * state.
     */
    public BotPlayerActionPack(ServerPlayer playerIn) {
        player = playerIn;
        stopAll();
    }

    /**
     * A non-hold action always replaces what is in the slot, and the old one is released first. A
     * hold action is ignored whenever the slot is occupied, even by a non-hold action.
     */
    public BotPlayerActionPack start(ActionType type, Action action) {
        int i = type.ordinal();
        if (action.hold && slots[i] != null) return this; // already held: repeating the bind does nothing
        Action old = slots[i];
        slots[i] = null;
        if (old != null) release(type); // a restart drops the outgoing hold first
        slots[i] = action;
        return this;
    }

    /**
     * Clearing USE also drops item use and the use cooldown even when no USE action is bound, so
     * stopping USE always ends drawing or eating.
     */
    public BotPlayerActionPack stop(ActionType type) {
        Action old = slots[type.ordinal()];
        slots[type.ordinal()] = null;
        if (old != null) {
            old.lifetime = -1;
            release(type);
        }
        if (type == ActionType.USE) {
            useCooldown = 0;
            player.releaseUsingItem();
        }
        return this;
    }

    // Continuous hold: repeating extends the active deadline instead of restarting it.
    public BotPlayerActionPack startOrExtender(ActionType type, int ticks) {
        // Passing 20 while a hold is active resets its remaining lifetime to 20. It does not add
        // 20, so repeated calls keep pushing the end forward.
        int i = type.ordinal();
        Action held = slots[i];
        if (held != null && held.hold) {
            held.lifetime = ticks;
            return this;
        }
        // Any non-hold action is replaced, and released first, the same way start does.
        slots[i] = null;
        if (held != null) release(type);
        slots[i] = Action.continuous(ticks);
        return this;
    }

    /**
     * Ends everything the pack drives: releases each bound action, cancels head easing, and clears
     * a bot's path follower. It also zeroes the applied input at once rather than letting it
     * decelerate, then clears requested movement, sneak and sprint.
     */
    public BotPlayerActionPack stopAll() {
        for (ActionType type : ActionType.ALL) {
            if (slots[type.ordinal()] != null) release(type);
            slots[type.ordinal()] = null;
        }
        stopInterpolation();
        if (player instanceof BotPlayer bot) {
            bot.clearPathFollower();
        }
        appliedForward = 0;
        appliedStrafing = 0;
        return stopMovement();
    }

    public BotPlayerActionPack setSneaking(boolean doSneak) {
        sneaking = doSneak;
        // Only touches the player when the state actually changes.
        if (player.isShiftKeyDown() != doSneak) player.setShiftKeyDown(doSneak);
        return this;
    }

    public BotPlayerActionPack setSprinting(boolean doSprint) {
        player.setSprinting(doSprint);
        sprinting = doSprint;
        return this;
    }

    public BotPlayerActionPack setForward(float value) {
        forward = value;
        return this;
    }

    public BotPlayerActionPack setStrafing(float value) {
        strafing = value;
        return this;
    }

    /**
     * A value of 0.5 while sneaking and using a slowing item gives 0.3 × 0.2 × 0.5 = 0.03 of the
     * input.
     */
    public BotPlayerActionPack setSpeedScale(float value) {
        speedScale = Mth.clamp(value, 0.1F, 1.0F);
        return this;
    }

    public float getForward() {
        return forward;
    }

    public float getStrafing() {
        return strafing;
    }

    public BotPlayerActionPack stopMovement() {
        strafing = 0;
        forward = 0;
        setSneaking(false);
        return setSprinting(false);
    }

    /**
     * Takes a 1-based slot: 1 selects inventory index 0. The held-slot packet tells the client
     * about the selection made on the server.
     */
    public void setSlot(int slot) {
        int index = slot - 1;
        player.getInventory().setSelectedSlot(index);
        player.connection.send(new ClientboundSetHeldSlotPacket(index));
    }

    // ---- rotation ----

    public BotPlayerActionPack look(float yaw, float pitch) {
        float clampedPitch = Mth.clamp(pitch, -90.0F, 90.0F);
        // Java's remainder keeps the sign, so 370 becomes 10 and -450 becomes -90.
        player.setYRot(yaw % 360);
        player.setXRot(clampedPitch);
        return this;
    }

    public BotPlayerActionPack look(Vec2 rotation) {
        return look(rotation.x, rotation.y);
    }

    public BotPlayerActionPack look(Direction direction) {
        // facing returns pitch in x and yaw in y, the reverse of look(Vec2), hence the swapped
        // arguments.
        Vec2 r = facing(direction);
        return look(r.y, r.x);
    }

    // Turns to face a direction, eased over `ticks` ticks.
    public BotPlayerActionPack look(Direction direction, int ticks) {
        Vec2 r = facing(direction);
        return lookInterpolated(r.y, r.x, ticks);
    }

    public BotPlayerActionPack look(Vec2 rotation, int ticks) {
        return lookInterpolated(rotation.x, rotation.y, ticks);
    }

    public BotPlayerActionPack turn(float yaw, float pitch) {
        // Relative turn; look still clamps the resulting pitch to ±90.
        return look(player.getYRot() + yaw, player.getXRot() + pitch);
    }

    public BotPlayerActionPack turn(float yaw, float pitch, int ticks) {
        return lookInterpolated(player.getYRot() + yaw, player.getXRot() + pitch, ticks);
    }

    public BotPlayerActionPack lookAt(Vec3 position) {
        player.lookAt(EntityAnchorArgument.Anchor.EYES, position);
        return this;
    }

    // lookAt with an ease: the heading turns over `ticks` instead of snapping.
    public BotPlayerActionPack lookAt(Vec3 position, int ticks) {
        if (ticks <= 0) return lookAt(position);
        Vec3 d = position.subtract(player.getEyePosition());
        // Yaw 0 faces +z and 90 faces -x: a target one block east gives d = (1, 0, 0) and
        // atan2(-1, 0) = -90, matching EAST in facing. Pitch is negative when looking up.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        return lookInterpolated(Mth.wrapDegrees(yaw), Mth.wrapDegrees(pitch), ticks);
    }

    // Eases the head from its current angles to (targetYaw, targetPitch) over `ticks` ticks.
    public BotPlayerActionPack lookInterpolated(float targetYaw, float targetPitch, int ticks) {
        if (ticks <= 0) return look(targetYaw, targetPitch);
        easeYaw = targetYaw;
        easePitch = Mth.clamp(targetPitch, -90.0F, 90.0F);
        // Wrapping picks the shorter way round. From 170 to -170 over 4 ticks, wrap(-340) = 20, so
        // yaw moves +5 per tick through 180 instead of -85 per tick.
        easeYawStep = Mth.wrapDegrees(targetYaw - player.getYRot()) / ticks;
        easePitchStep = (easePitch - player.getXRot()) / ticks;
        easeTicks = ticks;
        return this;
    }

    public void stopInterpolation() {
        easeTicks = 0;
    }

    /**
     * Horizontal directions level the pitch; UP and DOWN keep the current yaw and point straight
     * up (-90) or down (90).
     */
    private Vec2 facing(Direction d) {
        return switch (d) {
            case NORTH -> new Vec2(0, 180);
            case SOUTH -> new Vec2(0, 0);
            case EAST -> new Vec2(0, -90);
            case WEST -> new Vec2(0, 90);
            case UP -> new Vec2(-90, player.getYRot());
            case DOWN -> new Vec2(90, player.getYRot());
        };
    }

    public void onUpdate() {
        // tickActions runs inside HeadMotion.withAim for this player.
        HeadMotion.withAim(player, this::tickActions);
    }

    private void tickActions() {
        // A queued auto-jump becomes a one-shot JUMP before tickClicks, so it fires this same
        // tick. It replaces whatever JUMP action is bound.
        if (autoJumpQueued > 0) {
            autoJumpQueued--;
            start(ActionType.JUMP, Action.once());
        }
        // Easing runs before clicks so the traces in use and attack see this tick's aim.
        tickEase();
        runDelayed();
        tickClicks();
        tickVehicleJump();
        tickSprint();
        applyMovement();
    }

    private void tickEase() {
        if (easeTicks <= 0) return;
        // With ticks = 4, the first three calls add a step and the fourth snaps to the stored
        // target, wiping out rounding drift.
        if (--easeTicks == 0) {
            look(easeYaw, easePitch); // final tick lands exactly on the target
        } else {
            player.setYRot(Mth.wrapDegrees(player.getYRot() + easeYawStep));
            player.setXRot(Mth.clamp(player.getXRot() + easePitchStep, -90.0F, 90.0F));
        }
    }

    private void runDelayed() {
        if (delayed.isEmpty()) return;
        long now = player.level().getServer().getTickCount();
        for (int i = 0; i < delayed.size(); ) {
            Delayed d = delayed.get(i);
            if (now >= d.dueTick) {
                // Removed before running, so a callback that schedules another entry adds it to
                // the end of the list, where this same pass still reaches it.
                delayed.remove(i);
                d.run.run();
            } else i++;
        }
    }

    private void later(int ticks, Runnable run) {
        // The due tick is absolute; zero ticks runs on the next runDelayed.
        delayed.add(new Delayed(player.level().getServer().getTickCount() + ticks, run));
    }

    // ---- the unified per-tick dispatcher ----

    private void tickClicks() {
        // Clear actions completed on a previous tick before firing.
        for (int i = 0; i < slots.length; i++) {
            // Slots finished on an earlier tick are dropped here, so an action marked done stays
            // in its slot, still blocking a hold start, until the next tick.
            if (slots[i] != null && slots[i].done) slots[i] = null;
        }
        // A successful use this tick skips the attack; an attack that lands while the use did
        // nothing fires the use again in the same tick.
        Boolean used = null;
        // Both stay null when the type is unbound or did not fire this tick; only an explicit
        // result from advance changes them.
        Boolean attacked = null;
        for (ActionType type : ActionType.ALL) {
            Action a = slots[type.ordinal()];
            if (a == null) continue;
            // The attack is skipped only when USE fired this tick and reported true, which
            // includes ticks where clickUse is merely running out its cooldown.
            boolean skipAttack = type == ActionType.ATTACK && Boolean.TRUE.equals(used);
            if (!skipAttack) {
                Boolean result = advance(type, a);
                if (result != null && type == ActionType.USE) used = result;
                if (result != null && type == ActionType.ATTACK) attacked = result;
            }
            // Runs only in the ATTACK iteration: when the attack landed and a use that did fire
            // reported false, the use is tried again right away.
            if (type == ActionType.ATTACK && Boolean.TRUE.equals(attacked) && Boolean.FALSE.equals(used)) {
                Action use = slots[ActionType.USE.ordinal()];
                if (use != null) fireAgain(ActionType.USE, use);
            }
        }
    }

    // Counts down the action's lifetime and wait and fires it when due. Returns the fire result,
    // or null when nothing fired.
    private Boolean advance(ActionType type, Action a) {
        // The lifetime check comes first, so the tick on which lifetime reaches zero releases the
        // action without firing.
        if (a.lifetime > 0 && --a.lifetime <= 0) {
            release(type);
            a.done = true;
            return null;
        }
        boolean allowed = type.worksInSpectator() || !player.isSpectator();
        // For interval(3) the press fires on ticks 3, 6 and 9, and the key is idled on the ticks
        // between.
        if (--a.wait > 0) {
            // between presses, let go of what the action holds
            if (allowed) idle(type);
            return null;
        }
        // A non-hold action firing every tick is released just before each new press, so
        // consecutive presses read as separate clicks.
        if (allowed && a.period == 1 && !a.hold) {
            // an every-tick press is released before each new press
            idle(type);
        }
        Boolean result = allowed ? fire(type, a) : null;
        // With repeats = -1 this never matches, so the action keeps rescheduling itself by
        // resetting wait to period.
        if (++a.fired == a.repeats) {
            release(type);
            a.done = true;
        } else a.wait = a.period;
        return result;
    }

    // Fires an action outside its schedule, counting it as one repetition.
    private void fireAgain(ActionType type, Action a) {
        // Unlike advance, this does not touch wait or lifetime, so the regular schedule is
        // unchanged.
        if (type.worksInSpectator() || !player.isSpectator()) fire(type, a);
        if (++a.fired == a.repeats) {
            release(type);
            a.done = true;
        }
    }

    // Performs one action; returns whether it took effect (only use and attack report this).
    private boolean fire(ActionType type, Action a) {
        // Only USE and ATTACK report a real result; every other type yields false, which
        // tickClicks does not use.
        return switch (type) {
            case USE -> clickUse();
            case ATTACK -> clickAttack(a);
            // once() taps; continuous and interval jumps use holdJump on each fire.
            case JUMP -> {
                // a single press taps; repeating actions hold the jump
                if (a.repeats == 1) tapJump();
                else holdJump();
                yield false;
            }
            case DROP_ITEM -> {
                player.resetLastActionTime();
                player.drop(false);
                yield false;
            }
            case DROP_STACK -> {
                player.resetLastActionTime();
                player.drop(true);
                yield false;
            }
            case SWAP_HANDS -> {
                player.resetLastActionTime();
                // The off-hand stack is held in a local before the off hand is overwritten, so the
                // two stacks trade places.
                ItemStack off = player.getItemInHand(InteractionHand.OFF_HAND);
                player.setItemInHand(InteractionHand.OFF_HAND, player.getItemInHand(InteractionHand.MAIN_HAND));
                player.setItemInHand(InteractionHand.MAIN_HAND, off);
                yield false;
            }
            case SWING -> {
                // Swings without attacking or interacting with anything.
                McCompat.swing(player, a.hand == null ? InteractionHand.MAIN_HAND : a.hand);
                player.resetLastActionTime();
                yield false;
            }
        };
    }

    // Lets go of what the action holds (item use or the jump key).
    private void idle(ActionType type) {
        // Releasing USE also zeroes the cooldown, so the next press after a release can act
        // immediately.
        if (type == ActionType.USE) {
            useCooldown = 0;
            player.releaseUsingItem();
        } else if (type == ActionType.JUMP) {
            releaseJump();
        }
    }

    // Ends the action: idles it and, for attack, aborts any mining in progress.
    private void release(ActionType type) {
        idle(type);
        // The face passed here is only a placeholder for the abort packet; abortMining does
        // nothing when no block is being mined.
        if (type == ActionType.ATTACK) abortMining(Direction.DOWN);
    }

    // Keeps jumping pressed for the queued vehicle-jump ticks, then releases it on the next tick.
    private void tickVehicleJump() {
        // tapJump sets 2 and presses the key on the tap tick. This method runs later that tick (2
        // to 1) and on the next tick (1 to 0, release flagged), and the key is let go on the tick
        // after that.
        if (vehicleJumpTicks > 0) {
            player.setJumping(true);
            if (--vehicleJumpTicks == 0) releaseVehicleJump = true;
        } else if (releaseVehicleJump) {
            player.setJumping(false);
            releaseVehicleJump = false;
        }
    }

    // Sprint gating: using a slowing item cancels sprint; a held sprint is suspended while moving
    // with a non-full food bar, unless the player may fly or is riding.
    private void tickSprint() {
        // Using a slowing item clears the sprint intent itself.
        if (slowUse()) {
            // clear sprint; it does not resume afterwards
            sprinting = false;
            player.setSprinting(false);
        } else if ((forward != 0 || strafing != 0)
            && player.getFoodData().needsFood()
            && !player.getAbilities().mayfly && !player.isPassenger()) {
            // This branch only suspends the actual sprint: the intent stays, so the third branch
            // restores it once the player stops moving, eats to a full food bar, gains mayfly or
            // mounts.
            player.setSprinting(false);
        } else if (sprinting) {
            player.setSprinting(true); // keep an intentional sprint
        }
    }

    // Using an item slows movement, except for kinetic weapons (spears).
    private boolean slowUse() {
        return player.isUsingItem()
            && !player.getUseItem().has(DataComponents.KINETIC_WEAPON);
    }

    // Eases the applied input toward the requested input and writes it to the movement fields,
    // scaled for sneaking (x0.3), slowing item use (x0.2) and speedScale.
    private void applyMovement() {
        // Sneaking and a slowing use together give 0.3 × 0.2 = 0.06 of the eased input, times
        // speedScale.
        float scale = (sneaking ? 0.3F : 1.0F) * (slowUse() ? 0.2F : 1.0F) * speedScale;
        appliedForward = approachInput(appliedForward, forward);
        appliedStrafing = approachInput(appliedStrafing, strafing);
        // A BotPlayer has its movement fields written every tick, even when zero. For any other
        // player they are written only while the applied value is nonzero, and left as they are
        // otherwise.
        boolean bot = player instanceof BotPlayer;
        if (bot || appliedForward != 0) player.zza = appliedForward * scale;
        if (bot || appliedStrafing != 0) player.xxa = appliedStrafing * scale;
        // Flight: a held jump rises and a held sneak sinks; both together cancel out.
        if (bot && player.getAbilities().flying) {
            // Jump held without sneak adds +0.15 per tick, sneak without jump adds -0.15, and both
            // or neither leave vertical motion alone.
            if (holdingJump != sneaking) {
                player.setDeltaMovement(player.getDeltaMovement().add(0, holdingJump ? FLY_CLIMB : -FLY_CLIMB, 0));
            }
            // an expired jump hold ends the climb
            if (holdingJump && slots[ActionType.JUMP.ordinal()] == null) holdingJump = false;
        }
    }

    // Ramps the actual movement request behind the intended input.
    private static float approachInput(float current, float target) {
        // Never overshoots: the min and max clamp each step to the target.
        if (current == target) return target;
        // Moving from 1 to -1 first decelerates by 0.8 (to 0.2), then accelerates by 0.22 per tick
        // past zero, reaching -1 six ticks after the start.
        float step = Math.abs(target) > Math.abs(current) ? MOVE_ACCEL : MOVE_DECEL;
        return current < target ? Math.min(current + step, target) : Math.max(current - step, target);
    }

    // ---- interactions ----

    private boolean clickUse() {
        // Set to 3 by a successful use, so a continuous use acts on one tick, reports success
        // without acting for the next three, and tries again on the fourth.
        if (useCooldown > 0) {
            useCooldown--;
            return true; // still counts as used while the cooldown runs
        }
        if (player.isUsingItem()) return true; // currently consuming/drawing: a hold, not a re-use
        // The target is traced fresh on each attempt, so it follows the current aim.
        return useOn(getTarget(player));
    }

    private boolean useOn(HitResult hit) {
        // Main hand first; an off-hand attempt happens only when every main-hand attempt failed.
        for (InteractionHand hand : InteractionHand.values()) {
            boolean done = switch (hit.getType()) {
                case BLOCK -> useOnBlock((BlockHitResult) hit, hand);
                case ENTITY -> useOnEntity((EntityHitResult) hit, hand);
                default -> false;
            };
            // When the block or entity interaction does not consume the action, or the trace
            // missed, the held item is used on its own.
            if (!done) {
                done = player.gameMode.useItem(player, player.level(), player.getItemInHand(hand), hand)
                    .consumesAction();
            }
            if (done) {
                useCooldown = 3;
                return true;
            }
        }
        return false;
    }

    private boolean useOnBlock(BlockHitResult hit, InteractionHand hand) {
        player.resetLastActionTime();
        BlockPos pos = hit.getBlockPos();
        // A hit on a block's upper face is refused one block lower than a hit on any other face,
        // as is any position the player may not interact with.
        int ceiling = player.level().getMaxY() - (hit.getDirection() == Direction.UP ? 1 : 0);
        if (pos.getY() >= ceiling || !player.level().mayInteract(player, pos)) return false;
        InteractionResult r = player.gameMode.useItemOn(player, player.level(), player.getItemInHand(hand), hand, hit);
        // Only a Success result counts; its swing source decides whether the arm visibly swings.
        if (r instanceof InteractionResult.Success ok) {
            if (ok.swingSource() != InteractionResult.SwingSource.NONE) McCompat.swing(player, hand);
            return true;
        }
        return false;
    }

    private boolean useOnEntity(EntityHitResult hit, InteractionHand hand) {
        player.resetLastActionTime();
        Entity entity = hit.getEntity();
        // An empty hand on an empty item frame is refused, so useOn goes on to plain item use and
        // the off hand.
        boolean emptyOnEmptyFrame = player.getItemInHand(hand).isEmpty()
            && entity instanceof ItemFrame frame && frame.getItem().isEmpty();
        // The hit point is passed relative to the entity's position.
        Vec3 local = hit.getLocation().subtract(entity.position());
        // interactAt first, then interactOn; an empty hand on an empty item frame doesn't count
        if (McCompat.interactAt(entity, player, local, hand).consumesAction()) return true;
        // This applies only to interactOn: a consuming interactAt has already returned true above.
        return McCompat.interactOn(player, entity, hand, local).consumesAction() && !emptyOnEmptyFrame;
    }

    private boolean clickAttack(Action a) {
        // Returning false here also lets tickClicks treat the attack as not landed, so no extra
        // use fires.
        if (consuming(player)) return false; // no attacking while eating or drinking
        // Kinetic weapons (spears) stab instead of attacking.
        if (player.getMainHandItem().has(DataComponents.KINETIC_WEAPON)) {
            return clickSpear();
        }
        HitResult hit = getTarget(player);
        // A cobweb may hide a living entity behind it: re-aim past the web and trace again.
        if (hit.getType() == HitResult.Type.BLOCK && aimPastWeb(player, (BlockHitResult) hit)) {
            hit = getTarget(player);
        }
        if (CloseDebug.ON) CloseDebug.click(player, hit);
        // Any entity hit reports success, even a held one that only resets the cooldown, which can
        // trigger the extra use in tickClicks.
        if (hit instanceof EntityHitResult e) {
            return hitEntity(e.getEntity(), a.hold);
        }
        if (hit instanceof BlockHitResult b && hit.getType() == HitResult.Type.BLOCK) {
            return mine(b, a);
        }
        // a miss: swing at nothing
        if (!a.hold) McCompat.swing(player, InteractionHand.MAIN_HAND);
        // A miss still resets the attack cooldown, just as a real swing would.
        player.resetAttackStrengthTicker();
        player.resetLastActionTime();
        return false;
    }

    // Spears stab only at full attack strength.
    private boolean clickSpear() {
        // getAttackStrengthScale(0.5F) reaches 1.0 only once the cooldown has fully recovered;
        // stab repeats the same check.
        if (player.getAttackStrengthScale(0.5F) < 1.0F) return false;
        stab();
        return true;
    }

    // Sends a STAB player action the way a client would.
    private void stab() {
        if (player.getAttackStrengthScale(0.5F) < 1.0F) return;
        // Goes through the connection's own packet handler, using the player's block position and
        // horizontal facing.
        player.connection.handlePlayerAction(new ServerboundPlayerActionPacket(
            ServerboundPlayerActionPacket.Action.STAB, player.blockPosition(), player.getDirection()));
        player.resetLastActionTime();
    }

    private boolean hitEntity(Entity target, boolean held) {
        // Always reports true: reaching an entity counts as the attack landing.
        strike(target, held);
        return true;
    }

    // A held attack doesn't strike; it only resets the attack cooldown.
    private void strike(Entity target, boolean held) {
        if (!held) {
            player.attack(target);
            McCompat.swing(player, InteractionHand.MAIN_HAND);
        }
        // Held or not, the attack cooldown restarts, so a held attack keeps the meter empty.
        player.resetAttackStrengthTicker();
        player.resetLastActionTime();
    }

    // Mining: creative breaks on start; survival starts, accumulates progress and finishes the
    // block through the player's game mode, like a client's dig packets.
    private boolean mine(BlockHitResult hit, Action a) {
        // While counting down, each attack fire on a block does nothing and reports false.
        if (mineCooldown > 0) {
            mineCooldown--;
            return false;
        }
        BlockPos pos = hit.getBlockPos();
        Direction face = hit.getDirection();
        // A restricted block, for example by game mode, is skipped without touching miningPos.
        if (player.blockActionRestricted(player.level(), pos, player.gameMode.getGameModeForPlayer())) {
            return false;
        }
        // When the block being mined has turned to air, this tick only forgets it; mining of the
        // current target starts on the next fire.
        if (miningPos != null && player.level().getBlockState(miningPos).isAir()) {
            miningPos = null; // the block being mined is gone
            return false;
        }

        BlockState state = player.level().getBlockState(pos);
        boolean broke = false;
        // Creative breaks on a single START, then waits five attack fires.
        if (player.gameMode.getGameModeForPlayer().isCreative()) {
            blockAction(pos, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, face);
            mineCooldown = 5;
            broke = true;
        } else if (pos.equals(miningPos)) {
            // At 0.25 per tick, a block reaches 1.0 on the fourth continuing tick and STOP breaks
            // it. The overlay below shows (int)(progress × 10), so 0.75 draws stage 7.
            miningProgress += state.getDestroyProgress(player, player.level(), pos);
            if (miningProgress >= 1.0F) {
                blockAction(pos, ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, face);
                miningPos = null;
                mineCooldown = 5;
                broke = true;
            }
            // update the crack overlay
            player.level().destroyBlockProgress(-1, pos, (int) (miningProgress * 10.0F));
        } else {
            // Switching targets first aborts the previous block, like a client that moved its
            // crosshair.
            if (miningPos != null) {
                blockAction(miningPos, ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, face);
            }
            blockAction(pos, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, face);
            boolean solid = !state.isAir();
            // A fresh block gets its attack callback once, on the first hit, while no progress has
            // built up.
            if (solid && miningProgress == 0.0F) {
                state.attack(player.level(), pos, player);
            }
            // A block whose single-tick progress is already 1.0 or more breaks on START alone and
            // is never recorded as in progress.
            if (solid && state.getDestroyProgress(player, player.level(), pos) >= 1.0F) {
                miningPos = null;
                broke = true;
            } else {
                // A slower block is recorded with zero progress, and later ticks continue it in
                // the pos.equals(miningPos) branch.
                miningPos = pos;
                miningProgress = 0.0F;
            }
        }

        player.resetLastActionTime();
        McCompat.swing(player, InteractionHand.MAIN_HAND);

        // Only an untimed hold keeps mining across ticks.
        if ((!a.hold || a.lifetime > 0) && miningPos != null) {
            // A once, interval or timed action starts the block and aborts at once, so only a slow
            // block under an untimed continuous() attack accumulates progress; instant breaks are
            // unaffected.
            abortMining(face);
        }
        return broke;
    }

    // Sends the abort, clears the crack overlay and resets the mining state.
    private void abortMining(Direction face) {
        // Safe to call repeatedly; it only acts while a block is recorded.
        if (miningPos == null) return;
        blockAction(miningPos, ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, face);
        player.level().destroyBlockProgress(-1, miningPos, -1);
        miningPos = null;
        miningProgress = 0.0F;
    }

    private void blockAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face) {
        // Routes through the game mode's dig-packet handler, passing the level's maximum build
        // height.
        player.gameMode.handleBlockBreakAction(pos, action, face, player.level().getMaxY(), -1);
    }

    // ---- helpers ----

    // Whether the player is eating food or drinking a potion.
    private static boolean consuming(ServerPlayer player) {
        if (!player.isUsingItem()) return false;
        ItemStack use = player.getUseItem();
        // Eating any food-component item or drinking a potion counts; other uses, such as drawing
        // a bow, do not block attacks.
        return use.has(DataComponents.FOOD)
            || use.is(Items.POTION);
    }

    // If the block hit is a cobweb with a living entity behind it, turns toward a point on the
    // entity that clears the web. Returns whether the aim changed.
    private static boolean aimPastWeb(ServerPlayer player, BlockHitResult blockHit) {
        // Only a cobweb directly hit qualifies; other blocks leave the aim untouched.
        if (!player.level().getBlockState(blockHit.getBlockPos()).is(Blocks.COBWEB)) return false;
        double reach = player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
        // Looks for an entity within entity interaction reach, ignoring the web that stopped the
        // block trace.
        EntityHitResult behind = RayTrace.rayTraceEntities(player, 1.0F, reach, reach * reach);
        if (behind == null || !(behind.getEntity() instanceof LivingEntity target)) return false;
        Vec3 p = WebDetect.clearAimPoint(player, target);
        if (p == null) return false;
        Vec3 d = p.subtract(player.getEyePosition());
        // Same angle convention as lookAt, but applied at once, without easing.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        // body and head together
        player.setYRot(yaw);
        player.setYHeadRot(yaw);
        player.setXRot(pitch);
        return true;
    }

    // A block within block reach first, otherwise whatever lies within entity reach.
    static HitResult getTarget(ServerPlayer player) {
        HitResult block = RayTrace.rayTrace(
            player,
            1.0F,
            player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE),
            false
        );
        // A block within block reach is returned without the second trace at entity reach.
        if (block.getType() == HitResult.Type.BLOCK) return block;
        // Only reached when the first trace did not hit a block; its result may be an entity, a
        // block or a miss, and callers branch on its type.
        return RayTrace.rayTrace(
            player,
            1.0F,
            player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE),
            false
        );
    }

    private void tapJump() {
        // Riding never reaches the double-tap or flight logic, so a mounted tap never toggles
        // flight.
        if (player.isPassenger()) {
            // Jumping mounts get a minimal jump; other vehicles hold the jump key for two ticks.
            if (player.getVehicle() instanceof PlayerRideableJumping mount) {
                // A charge of 1 followed by an immediate stop gives the weakest mount jump and
                // clears any charge built by an earlier hold.
                mount.handleStartJump(1);
                mount.handleStopJump();
                mountJumpCharge = 0;
            } else {
                // tickVehicleJump keeps the key down through the next tick and releases it on the
                // one after.
                vehicleJumpTicks = 2;
                player.setJumping(true);
            }
            return;
        }
        // Double-jump: a second tap within 7 ticks toggles flight instead of hopping, only where
        // the ability is granted (mayfly).
        long now = player.level().getServer().getTickCount();
        // Taps at ticks 100 and 105 give 5, which is within the window.
        boolean doubleTap = (now - lastTapTick) <= 7;
        if (doubleTap && player.getAbilities().mayfly) {
            player.getAbilities().flying = !player.getAbilities().flying;
            player.onUpdateAbilities();
            // Resetting to -100 makes a third tap at tick 107 a fresh first tap, so flight does
            // not toggle straight back. Without mayfly, a double tap falls through to an ordinary
            // hop.
            lastTapTick = -100;
            return;
        }
        lastTapTick = now;
        // While flying, the tap only pulses upward; only a BotPlayer that is not sneaking gets the
        // pulse.
        if (player.getAbilities().flying) {
            // while flying, a tap gives one climb pulse
            if (!sneaking && player instanceof BotPlayer) {
                player.setDeltaMovement(player.getDeltaMovement().add(0, FLY_CLIMB, 0));
            }
        } else if (player.onGround()) {
            player.jumpFromGround();
        } else if (!player.onClimbable()) {
            player.tryToStartFallFlying(); // elytra
        }
    }

    // Holding jump charges a mount's jump, climbs while flying, or keeps jumping.
    private void holdJump() {
        if (player.getVehicle() instanceof PlayerRideableJumping mount) {
            // Each held fire adds one up to 100, so thirty ticks of holding charge 30; releaseJump
            // resets it.
            mountJumpCharge = Math.min(mountJumpCharge + 1, 100);
            mount.handleStartJump(mountJumpCharge);
        } else if (player.getAbilities().flying) {
            // held = continuous rise (tapJump is the one-shot `jump`)
            holdingJump = true;
        } else {
            player.setJumping(true);
        }
    }

    private void releaseJump() {
        // a running vehicle-jump pulse keeps the key until it ends
        if (vehicleJumpTicks <= 0) player.setJumping(false);
        // Clearing this ends the flight climb even when the key itself is kept for a vehicle
        // pulse.
        holdingJump = false;
        if (player.getVehicle() instanceof PlayerRideableJumping mount) {
            mount.handleStopJump();
            mountJumpCharge = 0;
        }
    }

    // Auto-jump: queues a jump when walking into a step the player can clear.
    public void updateAutoJump(float dx, float dz) {
        if (autoJump) checkLedge(dx, dz);
    }

    private void checkLedge(float dx, float dz) {
        // Only one jump is queued at a time, and only from the ground while not riding.
        if (autoJumpQueued > 0 || !player.onGround() || player.isPassenger()) return;
        // no input: nothing to jump toward
        if (forward == 0F && strafing == 0F) return;
        // Heading to test: the given motion, or the intended move when that is too small.
        Vec3 move = new Vec3(dx, 0.0, dz);
        // A near-zero motion, such as the first tick pressing into a wall, falls back to the
        // direction the input asks for.
        if (move.lengthSqr() <= 1.0e-3) move = intendedMove();
        if (move.lengthSqr() <= 1.0e-3) return;
        Vec3 dir = move.normalize();
        Vec3 facing = Vec3.directionFromRotation(0, player.getYRot());
        // no auto-jump while moving away from where the player faces
        if (facing.x * dir.x + facing.z * dir.z < -0.15) return;
        // Looks ahead seven ticks of walking speed, or the move length if larger, capped at one
        // block: a speed of 0.13 probes 0.91 blocks ahead.
        double ahead = Math.min(1.0, Math.max(player.getSpeed() * 7.0, move.length()));
        AABB body = player.getBoundingBox();
        AABB front = body.move(dir.x * ahead, 0.0, dir.z * ahead);
        // Clear ahead: nothing to step onto.
        if (player.level().noCollision(player, front)) return;
        double reach = 1.2;
        MobEffectInstance boost = player.getEffect(MobEffects.JUMP_BOOST);
        // Jump Boost raises the tested height by 0.75 per level: amplifier 0 gives 1.95.
        if (boost != null) reach += (boost.getAmplifier() + 1) * 0.75;
        // Find the lowest lift at which the space ahead is free, as long as the head stays free.
        for (double lift = 0.0625; lift <= reach + 1.0e-6; lift += 0.0625) {
            // A ceiling over the player ends the search, since no jump could clear it.
            if (!player.level().noCollision(player, body.move(0.0, lift, 0.0))) return;
            // A full block ahead frees the space at lift 1.0, which queues a jump; a slab frees it
            // at 0.5, which does not.
            if (player.level().noCollision(player, front.move(0.0, lift, 0.0))) {
                // steps of half a block or less need no jump
                if (lift > 0.5) autoJumpQueued = 1;
                return;
            }
        }
    }

    // The intended world-space horizontal move: forward/strafe input scaled by speed, rotated by yaw.
    private Vec3 intendedMove() {
        float speed = player.getSpeed();
        double yaw = Math.toRadians(player.getYRot());
        double sx = strafing * speed, fz = forward * speed;
        // Yaw 0 with forward 1 and speed 0.1 gives (0, 0, 0.1), toward +z; at yaw 90 it gives
        // (-0.1, 0, 0), matching the directions used in facing.
        return new Vec3(sx * Math.cos(yaw) - fz * Math.sin(yaw), 0.0, fz * Math.cos(yaw) + sx * Math.sin(yaw));
    }

    // Checks for a step using only the intended input.
    public void attemptAutoJump() {
        // Zero motion always makes checkLedge fall back to intendedMove, and unlike updateAutoJump
        // this ignores the autoJump flag.
        checkLedge(0, 0);
    }
}
