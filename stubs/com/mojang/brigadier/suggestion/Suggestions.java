// Stand-in for Brigadier's Suggestions: an ordered, duplicate-free list of completion texts.
package com.mojang.brigadier.suggestion;

import java.util.LinkedHashSet;
import java.util.List;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> texts) {
        // Keeps first-seen order, while Brigadier sorts suggestions case-insensitively.
        this.list = List.copyOf(new LinkedHashSet<>(texts));
    }

    public List<String> getList() {
        return list;
    }
}
