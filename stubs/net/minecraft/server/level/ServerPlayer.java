// Stand-in for Minecraft's ServerPlayer: a named player with a permission level, its chat and its boss bars.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class ServerPlayer extends LivingEntity {
    private static final EntityType<ServerPlayer> PLAYER = new EntityType<>(type -> null, 20.0D);

    private final String name;
    private final ServerLevel level;
    public int permissionLevel;
    public final List<String> chat = new ArrayList<>();
    public final Set<ServerBossEvent> bossBars = new LinkedHashSet<>();

    public ServerPlayer(String name, ServerLevel level, int permissionLevel) {
        super(PLAYER);
        this.name = name;
        this.level = level;
        this.permissionLevel = permissionLevel;
    }

    public String getName() {
        return name;
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) {
        // Records and prints the text instead of sending it to the player's client as Minecraft
        // does.
        chat.add(message.getString());
        System.out.println("[" + name + "] chat: " + message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(level, this, permissionLevel);
    }
}
