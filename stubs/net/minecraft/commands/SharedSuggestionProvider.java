// Stand-in for Minecraft's SharedSuggestionProvider: suggests the values that start with the typed text.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    /** suggestResource: an id matches on its whole text or on its path. */
    static CompletableFuture<Suggestions> m_82926_(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (ResourceLocation id : ids) {
            String text = id.toString();
            // Here any namespace's path matches, and only by prefix. Minecraft matches a bare path
            // only for minecraft ids, and also at word starts after an underscore.
            if (text.startsWith(typed) || text.substring(text.indexOf(':') + 1).startsWith(typed)) {
                builder.suggest(text);
            }
        }
        return builder.buildFuture();
    }

    /** suggest */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> values, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        values.filter(value -> value.toLowerCase(Locale.ROOT).startsWith(typed)).forEach(builder::suggest);
        return builder.buildFuture();
    }

    /** suggest */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> values, SuggestionsBuilder builder) {
        return m_82981_(StreamSupport.stream(values.spliterator(), false), builder);
    }
}
