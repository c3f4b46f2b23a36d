// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.ScoreHolder;

/**
 * Something in a level with a position, motion, facing and box. {@link #move} adds a motion and stops
 * it at the level's block collision shapes; nothing here simulates more than that.
 */
public abstract class Entity implements ScoreHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData = new SynchedEntityData();
    protected final RandomSource random = RandomSource.create();
    protected Vec3 stuckSpeedMultiplier = Vec3.ZERO;
    public Optional<BlockPos> mainSupportingBlockPos = Optional.empty();
    private boolean onGroundNoBlocks;
    public boolean needsSync;
    public boolean noPhysics;
    public int tickCount;
    public int invulnerableTime;
    public double fallDistance;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private EntityDimensions dimensions;
    private AABB bb;
    private Pose pose = Pose.STANDING;
    private boolean onGround;
    private RemovalReason removalReason;
    private int remainingFireTicks;
    private int airSupply = 300;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean invulnerable;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.bb = dimensions.makeBoundingBox(position);
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    /** Puts the entity in another level (a dimension change); the levels keep their own lists. */
    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        String t = type.toString();
        // The text after the colon in the type's string, as a literal; the game gives a custom
        // name if one is set, else the type's translatable description.
        return Component.literal(t.substring(t.indexOf(':') + 1));
    }

    public Component getDisplayName() {
        return getName();
    }

    @Override
    public String getScoreboardName() {
        return uuid.toString();
    }

    /** The stand-in's registries are static; the access answers the enchantments (see RegistryAccess). */
    public RegistryAccess registryAccess() {
        // The game returns the level's registry access instead.
        return RegistryAccess.EMPTY;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    // ---- ticking -------------------------------------------------------------------------------

    public void tick() {
        baseTick();
    }

    /** Counts ticks, burns while on fire, and falls out of the world below the bottom. */
    public void baseTick() {
        tickCount++;
        if (invulnerableTime > 0 && !(this instanceof net.minecraft.server.level.ServerPlayer)) invulnerableTime--;
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0 && level instanceof ServerLevel sl) hurtServer(sl, damageSources().onFire(), 1.0F);
            remainingFireTicks--;
        }
        if (getY() < level.getMinY() - 64) onBelowWorld();
    }

    protected void onBelowWorld() {
        discard();
    }

    // ---- position, box and motion ---------------------------------------------------------------

    public final double getX() {
        return position.x;
    }

    public final double getY() {
        return position.y;
    }

    public final double getZ() {
        return position.z;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = dimensions.makeBoundingBox(position);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    /** Places the entity at once, with a new facing. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public final AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        dimensions = getDimensions(pose);
        bb = dimensions.makeBoundingBox(position);
    }

    public final float getBbWidth() {
        return dimensions.width();
    }

    public final float getBbHeight() {
        return dimensions.height();
    }

    public final double getEyeY() {
        return position.y + dimensions.eyeHeight();
    }

    public final Vec3 getEyePosition() {
        return new Vec3(position.x, getEyeY(), position.z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public void addDeltaMovement(Vec3 motion) {
        deltaMovement = deltaMovement.add(motion);
    }

    /** Adds to the motion, as a blast or a shove does. */
    public void push(Vec3 motion) {
        push(motion.x, motion.y, motion.z);
    }

    public void push(double x, double y, double z) {
        deltaMovement = deltaMovement.add(x, y, z);
    }

    public boolean onGround() {
        return onGround;
    }

    /**
     * Moves by {@code movement}, cut short where the box would run into a block: vertical first, then
     * the larger horizontal axis. Landing on a block sets onGround; motion into a wall is dropped.
     */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            onGround = false;
            return;
        }
        if (stuckSpeedMultiplier.lengthSqr() > 1.0E-7) {
            movement = movement.multiply(stuckSpeedMultiplier.x, stuckSpeedMultiplier.y, stuckSpeedMultiplier.z);
            stuckSpeedMultiplier = Vec3.ZERO;
            deltaMovement = Vec3.ZERO;
        }
        movement = maybeBackOffFromEdge(movement, type);
        // Only block shapes take part here; the game's collision also stops at solid entities and
        // the world border and lets the entity step up by maxUpStep.
        Vec3 allowed = collide(movement);
        setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        boolean hitX = Math.abs(movement.x - allowed.x) > 1.0E-7;
        boolean hitZ = Math.abs(movement.z - allowed.z) > 1.0E-7;
        boolean hitY = Math.abs(movement.y - allowed.y) > 1.0E-7;
        onGround = hitY && movement.y < 0;
        checkSupportingBlock(onGround, allowed);
        if (onGround) resetFallDistance();
        else if (allowed.y < 0) fallDistance -= allowed.y;
        Vec3 dm = deltaMovement;
        setDeltaMovement(hitX ? 0 : dm.x, hitY ? 0 : dm.y, hitZ ? 0 : dm.z);
    }

    /** Hook to shorten a move before it happens (a sneaking player keeps off edges). */
    protected Vec3 maybeBackOffFromEdge(Vec3 movement, MoverType type) {
        return movement;
    }

    private Vec3 collide(Vec3 movement) {
        AABB box = getBoundingBox();
        List<VoxelShape> shapes = blockShapes(box.expandTowards(movement).inflate(1.0E-7));
        if (shapes.isEmpty()) return movement;
        double dy = movement.y;
        for (VoxelShape s : shapes) dy = s.collide(Direction.Axis.Y, box, dy);
        box = box.move(0, dy, 0);
        boolean xFirst = Math.abs(movement.x) >= Math.abs(movement.z);
        double dx = xFirst ? movement.x : 0, dz = xFirst ? 0 : movement.z;
        for (int pass = 0; pass < 2; pass++) {
            boolean doX = (pass == 0) == xFirst;
            if (doX) {
                dx = movement.x;
                for (VoxelShape s : shapes) dx = s.collide(Direction.Axis.X, box, dx);
                box = box.move(dx, 0, 0);
            } else {
                dz = movement.z;
                for (VoxelShape s : shapes) dz = s.collide(Direction.Axis.Z, box, dz);
                box = box.move(0, 0, dz);
            }
        }
        return new Vec3(dx, dy, dz);
    }

    /** The collision shapes of the blocks overlapping {@code area}, each placed at its block. */
    private List<VoxelShape> blockShapes(AABB area) {
        List<VoxelShape> out = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = Mth.floor(area.minX); x <= Mth.floor(area.maxX); x++)
            for (int y = Mth.floor(area.minY); y <= Mth.floor(area.maxY); y++)
                for (int z = Mth.floor(area.minZ); z <= Mth.floor(area.maxZ); z++) {
                    pos.set(x, y, z);
                    VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
                    if (!shape.isEmpty()) out.add(shape.move(pos));
                }
        return out;
    }

    /** Remembers the block the entity stands on, or that it stands on no block (an entity's top). */
    protected void checkSupportingBlock(boolean onGround, Vec3 movement) {
        if (!onGround) {
            onGroundNoBlocks = false;
            mainSupportingBlockPos = Optional.empty();
            return;
        }
        AABB b = getBoundingBox();
        AABB feet = new AABB(b.minX, b.minY - 1.0E-6, b.minZ, b.maxX, b.minY, b.maxZ);
        Optional<BlockPos> support = level.findSupportingBlock(this, feet);
        if (support.isEmpty() && !onGroundNoBlocks && movement != null) {
            mainSupportingBlockPos = level.findSupportingBlock(this, feet.move(-movement.x, 0, -movement.z));
        } else {
            mainSupportingBlockPos = support;
        }
        onGroundNoBlocks = support.isEmpty();
    }

    public float maxUpStep() {
        return 0.0F;
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    // ---- facing ----------------------------------------------------------------------------------

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = Mth.clamp(xRot % 360.0F, -90.0F, 90.0F);
    }

    public void setYHeadRot(float yHeadRot) {
    }

    /** The unit vector for a pitch and yaw in degrees. */
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(getXRot(), getYRot());
    }

    /** Turns to face {@code target} from the anchor point (eyes or feet). */
    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor.apply(this);
        double dx = target.x - from.x, dy = target.y - from.y, dz = target.z - from.z;
        double h = Math.sqrt(dx * dx + dz * dz);
        setXRot(Mth.wrapDegrees((float) -Math.toDegrees(Math.atan2(dy, h))));
        setYRot(Mth.wrapDegrees((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F));
        setYHeadRot(getYRot());
    }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        return switch (Mth.floor(getYRot() / 90.0 + 0.5) & 3) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    /** The first block along the look line within {@code distance}, or a miss at its end. */
    public HitResult pick(double distance, float partialTicks, boolean fluids) {
        Vec3 from = getEyePosition();
        Vec3 to = from.add(getLookAngle().scale(distance));
        BlockPos last = null;
        // Points are sampled every 0.05 blocks along the line, and partialTicks and fluids are
        // ignored; the game traces the exact line through each block it crosses and can stop at
        // fluids.
        int steps = (int) Math.ceil(distance / 0.05);
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.containing(from.lerp(to, (double) i / steps));
            if (pos.equals(last)) continue;
            last = pos;
            VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
            if (shape.isEmpty()) continue;
            BlockHitResult hit = shape.clip(from, to, pos);
            if (hit != null) return hit;
        }
        return BlockHitResult.miss(to, getDirection(), BlockPos.containing(to));
    }

    // ---- state -----------------------------------------------------------------------------------

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        if (this.pose == pose) return;
        this.pose = pose;
        refreshDimensions();
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** The stand-in's world has no water, so nothing swims. */
    public boolean isSwimming() {
        return false;
    }

    /** Whether other (null: anything) is stopped by this entity as by a block; no stand-in entity is solid. */
    public boolean canBeCollidedWith(Entity other) {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public BlockState getInBlockState() {
        return level.getBlockState(blockPosition());
    }

    public boolean isInLava() {
        return getInBlockState().getFluidState().is(FluidTags.LAVA);
    }

    /** True when a suffocating block fills the space at the eyes. */
    public boolean isInWall() {
        if (noPhysics) return false;
        float w = getBbWidth() * 0.8F;
        return level.collidesWithSuffocatingBlock(this, AABB.ofSize(getEyePosition(), w, 1.0E-6, w));
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int airSupply) {
        this.airSupply = airSupply;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    // ---- damage ----------------------------------------------------------------------------------

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Only removal and the invulnerable flag count here; the game also makes fire-immune
        // entities ignore fire damage.
        return isRemoved() || invulnerable && !source.bypassesEverything();
    }

    /** Deals damage on the server; true when it had an effect. */
    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    /** A hit changed the motion; the client reads the server's entity, so there is nothing to send. */
    protected void markHurt() {
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public boolean canCollideWith(Entity other) {
        // Only the direct vehicle and direct passengers are left out here; the game rules out any
        // entity in the same riding stack, that is, with the same root vehicle.
        return other.canBeCollidedWith(this) && other != vehicle && other.vehicle != this;
    }

    // ---- interaction -----------------------------------------------------------------------------

    /** A player uses a hand on this entity at a point on it; most entities have nothing for that. */
    public InteractionResult interactAt(Player player, Vec3 location, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** A player uses a hand on this entity; most entities have nothing for that. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- removal ---------------------------------------------------------------------------------

    public void remove(RemovalReason reason) {
        // Only records the reason, overwriting any earlier one; the game keeps the first reason,
        // drops the entity's passengers and tells the level that the entity was removed.
        removalReason = reason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public final boolean isRemoved() {
        return removalReason != null;
    }

    public void unsetRemoved() {
        removalReason = null;
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }

    // ---- riding ----------------------------------------------------------------------------------

    public void stopRiding() {
        if (vehicle == null) return;
        vehicle.passengers.remove(this);
        vehicle = null;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public final List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    /** Every passenger, their passengers, and so on. */
    public Iterable<Entity> getIndirectPassengers() {
        List<Entity> all = new ArrayList<>();
        for (Entity p : passengers) {
            all.add(p);
            p.getIndirectPassengers().forEach(all::add);
        }
        return all;
    }

    // ---- saving ----------------------------------------------------------------------------------

    /** Writes position, motion, facing and state, then the subclass data. */
    public void saveWithoutId(ValueOutput out) {
        // Position, motion and facing go under separate PosX, MotionX and Yaw style keys; the game
        // stores Pos, Motion and Rotation as lists and also saves the UUID.
        out.putDouble("PosX", getX());
        out.putDouble("PosY", getY());
        out.putDouble("PosZ", getZ());
        out.putDouble("MotionX", deltaMovement.x);
        out.putDouble("MotionY", deltaMovement.y);
        out.putDouble("MotionZ", deltaMovement.z);
        out.putFloat("Yaw", yRot);
        out.putFloat("Pitch", xRot);
        out.putDouble("fall_distance", fallDistance);
        out.putInt("Fire", remainingFireTicks);
        out.putInt("Air", airSupply);
        out.putBoolean("OnGround", onGround);
        out.putBoolean("Invulnerable", invulnerable);
        addAdditionalSaveData(out);
    }

    /** Reads what saveWithoutId wrote. */
    public void load(ValueInput in) {
        // The UUID is not read back, so a loaded entity keeps the random one it was made with.
        setPos(in.getDoubleOr("PosX", getX()), in.getDoubleOr("PosY", getY()), in.getDoubleOr("PosZ", getZ()));
        setDeltaMovement(in.getDoubleOr("MotionX", 0), in.getDoubleOr("MotionY", 0), in.getDoubleOr("MotionZ", 0));
        setYRot(in.getFloatOr("Yaw", yRot));
        setXRot(in.getFloatOr("Pitch", xRot));
        fallDistance = in.getDoubleOr("fall_distance", 0);
        remainingFireTicks = in.getIntOr("Fire", 0);
        airSupply = in.getIntOr("Air", getMaxAirSupply());
        onGround = in.getBooleanOr("OnGround", false);
        invulnerable = in.getBooleanOr("Invulnerable", false);
        readAdditionalSaveData(in);
    }

    protected void addAdditionalSaveData(ValueOutput out) {
    }

    protected void readAdditionalSaveData(ValueInput in) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName().getString() + " at " + position + "]";
    }
}
