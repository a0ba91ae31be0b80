// Stand-in for Forge and the game: builds the mod as Forge would, sets up a flat world with a colony and two players, then runs lines from standard input.
package host;

import com.example.customraids.CustomRaidsMod;
import com.example.customraids.events.RaidEventHandler;
import com.example.customraids.integration.IceAndFireIntegration;
import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;

public class Launcher {
    public static final BlockPos COLONY_CENTER = new BlockPos(0, ServerLevel.GROUND_TOP + 1, 0);
    public static final int COLONY_RADIUS = 64;

    public final MinecraftServer server;
    public final ServerLevel level;
    public final Colony colony;
    public final ModLoadingContext modContext;
    private final IEventBus forgeBus = new EventBus();

    public Launcher(Path gameDir, RandomSource random) {
        FMLPaths.setGameDir(gameDir);
        // The game's own entity types, and the three dragons as plain mobs standing in for their mod.
        registerMob("minecraft", "pig", 10.0D);
        registerMob("minecraft", "zombie", 20.0D);
        registerMob("minecraft", "skeleton", 20.0D);
        registerMob("iceandfire", "fire_dragon", 200.0D);
        registerMob("iceandfire", "ice_dragon", 200.0D);
        registerMob("iceandfire", "lightning_dragon", 200.0D);

        // Mod construction, then the registry events and common setup on its mod bus.
        String modId = CustomRaidsMod.class.getAnnotation(Mod.class).value();
        modContext = ModLoadingContext.begin(modId);
        new CustomRaidsMod();
        IEventBus modBus = modContext.getModEventBus();
        // Forge posts a RegisterEvent for every registry, but this launcher gives the mod only
        // these two: entity types and colony event types.
        modBus.post(new RegisterEvent(registryKey("minecraft", "entity_type"), BuiltInRegistries.f_256780_));
        modBus.post(new RegisterEvent(registryKey("minecolonies", "colonyeventtypes"),
                IMinecoloniesAPI.getInstance().getColonyEventRegistry()));
        modBus.post(new FMLCommonSetupEvent());
        Mod.EventBusSubscriber subscriber = RaidEventHandler.class.getAnnotation(Mod.EventBusSubscriber.class);
        (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : forgeBus).register(RaidEventHandler.class);

        // The server: its commands, a colony with a guard and a worker, one player inside and one far outside.
        server = new MinecraftServer(random);
        level = server.m_129783_();
        forgeBus.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        colony = new Colony(level, COLONY_CENTER, COLONY_RADIUS, 100);
        IMinecoloniesAPI.getInstance().getColonyManager().addColony(colony);
        addCitizen("Guard", "knight", 30, 0);
        addCitizen("Worker", "builder", -10, 5);
        addPlayer("Steve", 10, 10);
        addPlayer("Alex", 1000, 1000);
        ServerPlayer localPlayer = player("Steve");
        Minecraft.m_91087_().f_91074_ = new LocalPlayer(new ClientPacketListener(server, localPlayer));
    }

    public static void main(String[] args) throws Exception {
        // Shows the mod's INFO lines on the console.
        System.setProperty("org.apache.logging.log4j.level", "INFO");
        Launcher launcher = new Launcher(Path.of(args.length > 0 ? args[0] : "run"), new RandomSource(System.nanoTime()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                try {
                    launcher.run(line.stripLeading());
                } catch (RuntimeException ex) {
                    System.out.println("Could not run that line: " + ex);
                }
            }
        }
    }

    /** Runs one input line: a host verb, or else a server command from the console. */
    public void run(String line) {
        String[] words = line.split(" ");
        String rest = line.substring(words[0].length()).trim();
        Screen screen = Minecraft.m_91087_().screen;
        switch (words[0]) {
            case "tick" -> tick(Integer.parseInt(words[1]));
            case "suggest" -> System.out.println(server.getCommands().getDispatcher().getCompletionSuggestions(line.substring(8), console()));
            case "as" -> command(player(words[1]), rest.substring(words[1].length()).trim());
            case "op" -> player(words[1]).permissionLevel = Integer.parseInt(words[2]);
            case "move" -> player(words[1]).m_6034_(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "raidlevel" -> colony.getRaiderManager().raidLevel = Integer.parseInt(words[1]);
            case "entities" -> level.getAllEntities().forEach(entity -> System.out.println(describe(entity)));
            case "kill" -> kill(words[1]);
            case "dragon" -> System.out.println("dragon type " + words[1] + ": "
                    + BuiltInRegistries.f_256780_.getKey(IceAndFireIntegration.getDragonEntityType(Integer.parseInt(words[1]))));
            case "loadevent" -> System.out.println(words[1] + " loads as " + IMinecoloniesAPI.getInstance().getColonyEventRegistry()
                    .m_7745_(ResourceLocation.m_135820_(words[1])).deserializeEvent(colony, new CompoundTag()).getClass().getName());
            case "screen" -> openConfigScreen();
            case "press" -> {
                widget(screen, rest, Button.class).press();
                showScreen();
            }
            case "type" -> {
                widget(screen, words[1] + " " + words[2], EditBox.class).m_94144_(rest.substring(words[1].length() + words[2].length() + 1).trim());
                showScreen();
            }
            default -> command(null, line);
        }
    }

    /** Runs a command as the player, or as the console (permission 4) when the player is null; returns its answers. */
    public List<String> command(ServerPlayer player, String command) {
        CommandSourceStack source = player == null ? console() : player.createCommandSourceStack();
        server.getCommands().performCommand(source, command);
        return source.messages;
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            // Here the levels tick before the START phase is posted. Forge posts START before the
            // server ticks its levels, so here both phases arrive after the world has already
            // moved.
            server.m_129785_().forEach(ServerLevel::tick);
            forgeBus.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            forgeBus.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        }
    }

    public ServerPlayer player(String name) {
        return level.m_6907_().stream().filter(player -> player.getName().equals(name)).findFirst().orElseThrow();
    }

    /** Kills every mob, or every mob of one entity type id. */
    public void kill(String what) {
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof Mob mob && (what.equals("all") || what.equals(typeId(entity)))) {
                mob.kill();
                System.out.println("killed " + describe(mob));
            }
        }
    }

    /** Opens the mod's config screen the way the mod list's Config button does, through its factory. */
    public void openConfigScreen() {
        Minecraft minecraft = Minecraft.m_91087_();
        ConfigScreenHandler.ConfigScreenFactory factory = modContext.getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class);
        minecraft.setScreen(factory.screenFunction().apply(minecraft, null));
        showScreen();
    }

    /** Draws the open screen and prints what it drew; returns the drawn text. */
    public List<String> showScreen() {
        Screen screen = Minecraft.m_91087_().screen;
        if (screen == null) {
            System.out.println("(no screen open)");
            return List.of();
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, 0, 0, 0.0F);
        graphics.drawn.stream().filter(text -> !text.startsWith("panel")).forEach(text -> System.out.println("  " + text));
        return graphics.drawn;
    }

    private static <T extends AbstractWidget> T widget(Screen screen, String label, Class<T> type) {
        for (AbstractWidget widget : screen.getWidgets()) {
            if (type.isInstance(widget) && widget.getLabel().startsWith(label)) {
                return type.cast(widget);
            }
        }
        throw new IllegalArgumentException("No " + type.getSimpleName() + " labelled " + label);
    }

    private CommandSourceStack console() {
        return new CommandSourceStack(level, null, 4);
    }

    private static void registerMob(String namespace, String path, double maxHealth) {
        BuiltInRegistries.f_256780_.register(new ResourceLocation(namespace, path), new EntityType<>(Mob::new, maxHealth));
    }

    private static ResourceKey<Registry<?>> registryKey(String namespace, String path) {
        return new ResourceKey<>(new ResourceLocation(namespace, path));
    }

    private void addCitizen(String name, String job, int x, int z) {
        EntityCitizen citizen = new EntityCitizen(name, job);
        citizen.m_6034_(x + 0.5, COLONY_CENTER.m_123342_(), z + 0.5);
        level.m_7967_(citizen);
    }

    private void addPlayer(String name, int x, int z) {
        ServerPlayer player = new ServerPlayer(name, level, 4);
        player.m_6034_(x + 0.5, COLONY_CENTER.m_123342_(), z + 0.5);
        level.addPlayer(player);
    }

    private static String typeId(Entity entity) {
        return String.valueOf(BuiltInRegistries.f_256780_.getKey(entity.getType()));
    }

    private static String name(Entity entity) {
        return entity instanceof ServerPlayer player ? "player " + player.getName()
                : entity instanceof EntityCitizen citizen ? "citizen " + citizen.getCitizenData().getName()
                        + " (" + citizen.getCitizenData().getJob() + ")"
                : typeId(entity);
    }

    private static String describe(Entity entity) {
        String text = String.format("%s at %.1f,%.1f,%.1f", name(entity), entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        if (entity instanceof LivingEntity living) {
            text += String.format(" health %.1f/%.1f", living.m_21223_(), living.m_21233_());
        }
        if (entity instanceof Mob mob) {
            text += " alive " + IceAndFireIntegration.isDragonAlive(mob) + " target " + (mob.getTarget() == null ? "none" : name(mob.getTarget()))
                    + String.format(" destination %.1f,%.1f,%.1f", mob.m_21573_().x, mob.m_21573_().y, mob.m_21573_().z);
        }
        return text;
    }
}
