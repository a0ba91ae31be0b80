/*
 * Provides a single-panel client screen for editing raid type definitions held by
 * DynamicRaidTypeManager. Each button edits the selected definition in place, writes it back with
 * addOrReplace, asks the server to reload through the "customraids reload" string, re-reads the
 * list and rebuilds every widget. The edit-and-refresh cycle keeps raidTypes, selectedIndex and
 * the widgets consistent, with selectedIndex re-wrapped into range whenever the list is read. The
 * chosen mod namespace lives only in namespaceIndex and is shared by the namespace and entity
 * buttons; it is not saved with a definition. Entity choices come from the keys of
 * BuiltInRegistries.f_256780_, grouped by namespace and sorted.
 */
package com.example.customraids.client;

import com.example.customraids.config.DynamicRaidTypeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class RaidConfigScreen extends Screen {
    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 350;

    /**
     * Snapshot from DynamicRaidTypeManager.listAll; replaced whole on every loadRaidTypes, so
     * definitions here are the objects edited before addOrReplace.
     */
    private List<DynamicRaidTypeManager.RaidTypeDefinition> raidTypes = new ArrayList<>();
    private int selectedIndex = 0;
    /**
     * Index into the sorted namespace list; it is re-wrapped every time getNamespaces runs,
     * because that list can change size.
     */
    private int namespaceIndex = 0;

    private EditBox raidNameField;
    private EditBox chatMessageField;

    public RaidConfigScreen() {
        super(Component.m_237113_("CustomRaids Config"));
    }

    @Override
    protected void m_7856_() {
        // The list must be loaded before widgets are built, since refreshWidgets only adds the
        // per-raid controls when raidTypes is non-empty.
        loadRaidTypes();
        refreshWidgets();
    }

    private void loadRaidTypes() {
        raidTypes = DynamicRaidTypeManager.listAll();
        if (raidTypes.isEmpty()) {
            selectedIndex = 0;
        } else {
            // floorMod keeps a stale index in range after the list shrinks, e.g. index 4 with 3
            // entries becomes 1.
            selectedIndex = Math.floorMod(selectedIndex, raidTypes.size());
        }
    }

    private void refreshWidgets() {
        // Every widget is discarded and recreated on each refresh, so the text fields are nulled
        // and rebuilt from the stored values.
        m_169413_();
        raidNameField = null;
        chatMessageField = null;

        // Centres the fixed panel: with f_96543_ of 854, panelX is (854 - 420) / 2 = 217.
        int panelX = (this.f_96543_ - PANEL_WIDTH) / 2;
        int panelY = (this.f_96544_ - PANEL_HEIGHT) / 2;
        int x = panelX + 12;
        // The 86-pixel offset leaves room for the header and the three summary text lines drawn at
        // panel offsets 34, 50 and 66.
        int y = panelY + 86;
        int contentWidth = PANEL_WIDTH - 24;

        m_142416_(Button.m_253074_(Component.m_237113_("< Raid"), b -> {
            if (!raidTypes.isEmpty()) {
                // floorMod is needed here because selectedIndex - 1 can be -1; stepping back from
                // 0 with 3 raids gives 2.
                selectedIndex = Math.floorMod(selectedIndex - 1, raidTypes.size());
                refreshWidgets();
            }
        }).m_252987_(x, y, 70, 20).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Raid >"), b -> {
            if (!raidTypes.isEmpty()) {
                // Plain modulo is enough going forward, since the sum is never negative.
                selectedIndex = (selectedIndex + 1) % raidTypes.size();
                refreshWidgets();
            }
        }).m_252987_(x + 78, y, 70, 20).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("New Raid"), b -> {
            DynamicRaidTypeManager.RaidTypeDefinition created = createRaidFromFilter();
            DynamicRaidTypeManager.addOrReplace(created);
            requestServerReload();
            loadRaidTypes();
            // Selects the last entry of the reloaded list, falling back to 0 if it is empty.
            selectedIndex = Math.max(0, raidTypes.size() - 1);
            refreshWidgets();
        }).m_252987_(x + 158, y, 92, 20).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_()).m_252987_(x + 336, y, 72, 20).m_253136_());

        // Without raid types, only the navigation, New Raid and Close buttons exist.
        if (!raidTypes.isEmpty()) {
            DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();

            int row2 = y + 34;
            int row3 = row2 + 26;
            int row4 = row3 + 26;
            int row5 = row4 + 26;
            int row6 = row5 + 26;
            int row7 = row6 + 26;

            m_142416_(Button.m_253074_(Component.m_237113_(selected.enabled ? "Disable" : "Enable"), b -> applyToSelected(def -> def.enabled = !def.enabled))
                .m_252987_(x, row2, 92, 20)
                .m_253136_());

            // The label shows the screen's current namespace, not the namespace of the selected
            // raid's entity.
            m_142416_(Button.m_253074_(Component.m_237113_("Mod: " + shortNamespaceName(currentNamespace())), b -> cycleNamespace(1))
                .m_252987_(x + 100, row2, 88, 20)
                .m_253136_());

            m_142416_(Button.m_253074_(Component.m_237113_("Entity: " + shortEntityName(selected.entityId)), b -> cycleEntity(1))
                .m_252987_(x + 196, row2, 112, 20)
                .m_253136_());

            // Lowering keeps min at least 1 and max at least min: min 1, max 2 becomes 1 and 1; a
            // second press leaves 1 and 1.
            m_142416_(Button.m_253074_(Component.m_237113_("Qtd -"), b -> applyToSelected(def -> {
                def.minSpawnCount = Math.max(1, def.minSpawnCount - 1);
                def.maxSpawnCount = Math.max(def.minSpawnCount, def.maxSpawnCount - 1);
            })).m_252987_(x + 316, row2, 36, 20).m_253136_());

            // Both bounds rise together, so the gap between min and max is kept.
            m_142416_(Button.m_253074_(Component.m_237113_("Qtd +"), b -> applyToSelected(def -> {
                def.minSpawnCount += 1;
                def.maxSpawnCount += 1;
            })).m_252987_(x + 356, row2, 36, 20).m_253136_());

            raidNameField = new EditBox(this.f_96547_, x + 56, row3, 270, 20, Component.m_237113_("Raid Name"));
            raidNameField.m_94199_(64);
            raidNameField.m_94144_(selected.displayName == null ? "" : selected.displayName);
            m_142416_(raidNameField);

            // Only this button stores the typed text; any other button rebuilds the fields from
            // stored values, discarding unsaved edits.
            m_142416_(Button.m_253074_(Component.m_237113_("Save"), b -> saveTextFields())
                .m_252987_(x + 332, row3, 76, 20)
                .m_253136_());

            chatMessageField = new EditBox(this.f_96547_, x + 56, row4, 270, 20, Component.m_237113_("Chat Message"));
            chatMessageField.m_94199_(200);
            chatMessageField.m_94144_(selected.chatMessage == null ? "" : selected.chatMessage);
            m_142416_(chatMessageField);

            // The lambda captures the definition from this build; sends "customraids force <id>
            // <minSpawnCount>" only when the whole chain to f_108617_ is non-null.
            m_142416_(Button.m_253074_(Component.m_237113_("Test Raid"), b -> {
                if (this.f_96541_ != null && this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.f_108617_ != null) {
                    this.f_96541_.f_91074_.f_108617_.m_246623_("customraids force " + selected.id + " " + selected.minSpawnCount);
                }
            }).m_252987_(x, row5, 120, 20).m_253136_());

            m_142416_(Button.m_253074_(Component.m_237113_("Delete"), b -> {
                if (DynamicRaidTypeManager.remove(selected.id)) {
                    requestServerReload();
                    // Steps back one so the selection lands on the neighbour before the deleted
                    // entry; from 0 it stays 0.
                    selectedIndex = Math.max(0, selectedIndex - 1);
                    loadRaidTypes();
                    refreshWidgets();
                }
            }).m_252987_(x + 126, row5, 120, 20).m_253136_());

            // Level moves in steps of 5 with a floor of 0; weight below moves by 1 with a floor of
            // 1.
            m_142416_(Button.m_253074_(Component.m_237113_("Level -"), b -> applyToSelected(def -> def.minColonyRaidLevel = Math.max(0, def.minColonyRaidLevel - 5)))
                .m_252987_(x, row6, 92, 20)
                .m_253136_());

            m_142416_(Button.m_253074_(Component.m_237113_("Level +"), b -> applyToSelected(def -> def.minColonyRaidLevel += 5))
                .m_252987_(x + 100, row6, 92, 20)
                .m_253136_());

            m_142416_(Button.m_253074_(Component.m_237113_("Weight -"), b -> applyToSelected(def -> def.weight = Math.max(1, def.weight - 1)))
                .m_252987_(x + 198, row6, 92, 20)
                .m_253136_());

            m_142416_(Button.m_253074_(Component.m_237113_("Weight +"), b -> applyToSelected(def -> def.weight += 1))
                .m_252987_(x + 296, row6, 92, 20)
                .m_253136_());

            String nativeRaidLabel = selected.minecoloniesRaidType == null ? "none" : selected.minecoloniesRaidType;
            m_142416_(Button.m_253074_(Component.m_237113_("Native Raid: " + nativeRaidLabel), b -> cycleMinecoloniesRaidType(1))
                .m_252987_(x, row7, 408, 20)
                .m_253136_());
        }
    }

    /**
     * Re-wraps selectedIndex into range as a side effect before reading; returns null only for an
     * empty list.
     */
    private DynamicRaidTypeManager.RaidTypeDefinition getSelected() {
        if (raidTypes.isEmpty()) {
            return null;
        }
        selectedIndex = Math.floorMod(selectedIndex, raidTypes.size());
        return raidTypes.get(selectedIndex);
    }

    /**
     * Shared persistence path: mutate in place, store, request the server reload, re-read the list
     * and rebuild widgets, in that order so the rebuilt widgets show stored values.
     */
    private void applyToSelected(Consumer<DynamicRaidTypeManager.RaidTypeDefinition> mutator) {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected == null) {
            return;
        }
        mutator.accept(selected);
        DynamicRaidTypeManager.addOrReplace(selected);
        requestServerReload();
        loadRaidTypes();
        refreshWidgets();
    }

    private void cycleEntity(int direction) {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected == null) {
            return;
        }

        List<String> entities = getEntitiesByCurrentNamespace();
        if (entities.isEmpty()) {
            return;
        }

        String current = selected.entityId == null ? "" : selected.entityId.toLowerCase(Locale.ROOT);
        int idx = entities.indexOf(current);
        // An entity missing from this namespace's list is treated as index 0, so one forward step
        // lands on index 1; with [a, b, c] and an unknown entity, b is chosen.
        if (idx < 0) {
            idx = 0;
        }

        int next = Math.floorMod(idx + direction, entities.size());
        selected.entityId = entities.get(next);
        DynamicRaidTypeManager.addOrReplace(selected);
        requestServerReload();
        loadRaidTypes();
        refreshWidgets();
    }

    private void cycleNamespace(int direction) {
        List<String> namespaces = getNamespaces();
        if (namespaces.isEmpty()) {
            return;
        }

        // After switching namespace, the selected raid's entity is moved to the new namespace's
        // first entry only if it is not already in that namespace; nothing is stored otherwise.
        namespaceIndex = Math.floorMod(namespaceIndex + direction, namespaces.size());

        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected != null) {
            List<String> entities = getEntitiesByCurrentNamespace();
            if (!entities.isEmpty()) {
                String current = selected.entityId == null ? "" : selected.entityId.toLowerCase(Locale.ROOT);
                if (!entities.contains(current)) {
                    selected.entityId = entities.get(0);
                    DynamicRaidTypeManager.addOrReplace(selected);
                    requestServerReload();
                    loadRaidTypes();
                }
            }
        }

        refreshWidgets();
    }

    private void cycleMinecoloniesRaidType(int direction) {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected == null) {
            return;
        }

        // Fixed cycle order with "none" first; an unknown stored value counts as "none", so one
        // step selects "dragon_raid".
        List<String> list = List.of("none", "dragon_raid", "amazon_raid", "barbarian_raid", "drowned_pirate_raid", "egyptian_raid", "norsemen_raid", "pirate_ground_raid", "pirate_raid");
        String current = selected.minecoloniesRaidType == null ? "none" : selected.minecoloniesRaidType;
        int idx = list.indexOf(current);
        if (idx < 0) {
            idx = 0;
        }
        int next = Math.floorMod(idx + direction, list.size());
        selected.minecoloniesRaidType = list.get(next);
        DynamicRaidTypeManager.addOrReplace(selected);
        requestServerReload();
        loadRaidTypes();
        refreshWidgets();
    }

    private DynamicRaidTypeManager.RaidTypeDefinition createRaidFromFilter() {
        // Numbering starts at list size + 1 and climbs past taken ids: with 3 raids and
        // custom_raid_4 already present, the id is custom_raid_5, and the display name uses the
        // same number.
        int next = raidTypes.size() + 1;
        String id = "custom_raid_" + next;
        while (DynamicRaidTypeManager.getById(id) != null) {
            next++;
            id = "custom_raid_" + next;
        }

        DynamicRaidTypeManager.RaidTypeDefinition def = new DynamicRaidTypeManager.RaidTypeDefinition();
        def.id = id;
        def.entityId = firstEntity();
        def.enabled = true;
        def.minColonyRaidLevel = 75;
        def.weight = 5;
        def.minSpawnCount = 1;
        def.maxSpawnCount = 2;
        // Stored as the string "none"; the screen shows a null value as "none" too.
        def.minecoloniesRaidType = "none";
        def.displayName = "Custom Raid " + next;
        def.chatMessage = "Raid incoming: {raid}!";
        return def;
    }

    private void saveTextFields() {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected == null) {
            return;
        }
        // Both fields are null when no raid is selected, so nothing is saved then; values are
        // trimmed before storing.
        if (raidNameField != null && chatMessageField != null) {
            selected.displayName = raidNameField.m_94155_().trim();
            selected.chatMessage = chatMessageField.m_94155_().trim();
            DynamicRaidTypeManager.addOrReplace(selected);
            requestServerReload();
            loadRaidTypes();
            refreshWidgets();
        }
    }

    /**
     * Falls back from the current namespace to every registry key, then to "minecraft:zombie" if
     * the registry yields none.
     */
    private String firstEntity() {
        List<String> entities = getEntitiesByCurrentNamespace();
        if (entities.isEmpty()) {
            entities = getAllEntities();
        }
        if (!entities.isEmpty()) {
            return entities.get(0);
        }
        return "minecraft:zombie";
    }

    /**
     * Collects distinct namespaces from the registry keys and sorts them; also clamps
     * namespaceIndex to the new size.
     */
    private List<String> getNamespaces() {
        List<String> namespaces = new ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.f_256780_.m_6566_()) {
            String namespace = id.m_135827_();
            if (!namespaces.contains(namespace)) {
                namespaces.add(namespace);
            }
        }
        Collections.sort(namespaces);
        if (!namespaces.isEmpty()) {
            namespaceIndex = Math.floorMod(namespaceIndex, namespaces.size());
        } else {
            namespaceIndex = 0;
        }
        return namespaces;
    }

    private String currentNamespace() {
        List<String> namespaces = getNamespaces();
        if (namespaces.isEmpty()) {
            // Returns "minecraft" when there are no namespaces, which the entity lookup then
            // filters on.
            return "minecraft";
        }
        return namespaces.get(namespaceIndex);
    }

    private List<String> getEntitiesByCurrentNamespace() {
        String namespace = currentNamespace();
        List<String> entities = new ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.f_256780_.m_6566_()) {
            if (namespace.equals(id.m_135827_())) {
                // Entries are full "namespace:path" strings, matching the lower-cased entityId
                // comparisons in the cycle methods.
                entities.add(id.toString());
            }
        }
        Collections.sort(entities);
        return entities;
    }

    private List<String> getAllEntities() {
        List<String> entities = new ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.f_256780_.m_6566_()) {
            entities.add(id.toString());
        }
        Collections.sort(entities);
        return entities;
    }

    private void requestServerReload() {
        Minecraft mc = Minecraft.m_91087_();
        // Silently does nothing when the f_91074_ or f_108617_ chain is null, so edits are then
        // stored without a reload request.
        if (mc.f_91074_ != null && mc.f_91074_.f_108617_ != null) {
            mc.f_91074_.f_108617_.m_246623_("customraids reload");
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        int panelX = (this.f_96543_ - PANEL_WIDTH) / 2;
        int panelY = (this.f_96544_ - PANEL_HEIGHT) / 2;
        // Draws the panel background, then the header strip across the top 26 pixels, in that
        // order so the strip sits on top.
        guiGraphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xCC0A0A0A);
        guiGraphics.m_280509_(panelX + 1, panelY + 1, panelX + PANEL_WIDTH - 1, panelY + 26, 0xCC202C3A);

        guiGraphics.m_280056_(this.f_96547_, "CustomRaids Config", panelX + 10, panelY + 9, 0xFFF6D58B, false);
        guiGraphics.m_280056_(this.f_96547_, "Simple editor. Choose raid, mod, mob and count first.", panelX + 136, panelY + 9, 0xFFB8C7D9, false);

        // getSelected also re-wraps selectedIndex here, on every draw.
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected != null) {
            guiGraphics.m_280056_(this.f_96547_, "Selected Raid: " + selected.displayName, panelX + 12, panelY + 34, 0xFFFFFFFF, false);
            guiGraphics.m_280056_(this.f_96547_, "Entity: " + shortEntityName(selected.entityId)
                + " | Count: " + selected.minSpawnCount + "-" + selected.maxSpawnCount
                + " | Status: " + (selected.enabled ? "Enabled" : "Disabled"),
                panelX + 12, panelY + 50, 0xFFD9EFFC, false);
            guiGraphics.m_280056_(this.f_96547_, "Level: " + selected.minColonyRaidLevel
                + " | Weight: " + selected.weight
                + " | Native: " + (selected.minecoloniesRaidType == null ? "none" : selected.minecoloniesRaidType),
                panelX + 12, panelY + 66, 0xFFC7FFC7, false);
        } else {
            guiGraphics.m_280056_(this.f_96547_, "No raid types found. Click New Raid.", panelX + 12, panelY + 42, 0xFFFFB3B3, false);
        }

        // Called last so the widgets draw over the panel and text.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    private String shortEntityName(String entityId) {
        if (entityId == null || entityId.isBlank()) {
            return "unknown";
        }
        int colonIndex = entityId.indexOf(':');
        // Drops the namespace prefix: "minecraft:zombie" becomes "zombie"; a string without a
        // colon is returned unchanged.
        return colonIndex >= 0 ? entityId.substring(colonIndex + 1) : entityId;
    }

    private String shortNamespaceName(String namespace) {
        if (namespace == null || namespace.isBlank()) {
            // A null or blank namespace is shown as "all".
            return "all";
        }
        return namespace;
    }
}
