// Stand-in for Minecraft's ServerLevel: a flat world (solid up to GROUND_TOP) that holds entities and players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level implements ServerLevelAccessor {
    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int GROUND_TOP = 63;
    private static final BlockState GROUND = new BlockState(true);
    private static final BlockState AIR = new BlockState(false);

    private final MinecraftServer server;
    private final RandomSource random;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private long gameTime;

    public ServerLevel(MinecraftServer server, RandomSource random) {
        this.server = server;
        this.random = random;
    }

    public void tick() {
        gameTime++;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** getRandom */
    public RandomSource m_213780_() {
        return random;
    }

    /** players */
    public List<ServerPlayer> m_6907_() {
        return players;
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        entities.put(player.m_20148_(), player);
    }

    /** getServer */
    public MinecraftServer m_7654_() {
        return server;
    }

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        // Always accepts and puts the entity over any earlier one with the same UUID, while
        // Minecraft refuses a duplicate UUID and returns false.
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    /** getEntity */
    public Entity m_8791_(UUID uuid) {
        return entities.get(uuid);
    }

    /** getEntitiesOfClass: the entities of that class standing in the box that pass the filter. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            // Only the entity's position point is tested, while Minecraft takes entities whose
            // bounding boxes intersect the box.
            if (type.isInstance(entity) && box.contains(entity.m_20185_(), entity.m_20186_(), entity.m_20189_())
                    && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** playSound: every player in the level hears it. */
    public void m_5594_(ServerPlayer except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        for (ServerPlayer player : players) {
            if (player != except) {
                System.out.println("[" + player.getName() + "] sound " + sound + " at " + pos);
            }
        }
    }

    /** getHeight: the first free block above the ground. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // Ignores the heightmap type and the coordinates, so every column gives 64 here, while
        // Minecraft's height follows the terrain.
        return GROUND_TOP + 1;
    }

    /** getMinBuildHeight */
    public int m_141937_() {
        return MIN_BUILD_HEIGHT;
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        return pos.m_123342_() <= GROUND_TOP && pos.m_123342_() >= MIN_BUILD_HEIGHT ? GROUND : AIR;
    }

    /** getCurrentDifficultyAt */
    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance();
    }
}
