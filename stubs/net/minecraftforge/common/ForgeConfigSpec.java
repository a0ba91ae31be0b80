// Stand-in for Forge's ForgeConfigSpec: typed values with defaults and ranges, read from and written to a TOML file.
package net.minecraftforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Reads the key = value lines of the file; a missing file is written with the defaults. */
    public void load(Path file) throws IOException {
        if (Files.notExists(file)) {
            StringBuilder text = new StringBuilder();
            String section = null;
            for (ConfigValue<?> value : values) {
                if (!value.section.equals(section)) {
                    section = value.section;
                    text.append("[\"").append(section).append("\"]\n");
                }
                // Writes only the comment, key and default, while Forge also adds a range line for
                // ranged values.
                text.append("\t#").append(value.comment).append("\n\t").append(value.key).append(" = ").append(value.get()).append('\n');
            }
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
            return;
        }
        for (String line : Files.readAllLines(file)) {
            int eq = line.indexOf('=');
            if (eq < 0 || line.trim().startsWith("#")) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            for (ConfigValue<?> value : values) {
                // Keys match whatever section they sit under, so equal keys in two sections both
                // take this value, while Forge matches the full dotted path.
                if (value.key.equals(key)) {
                    value.read(line.substring(eq + 1).trim());
                }
            }
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private String comment = "";

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(this, key, defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(this, key, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(this, key, defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final String section;
        private final String key;
        private final String comment;
        private final T defaultValue;
        private final Function<String, T> parser;
        private final Predicate<T> valid;
        private T value;

        ConfigValue(Builder builder, String key, T defaultValue, Function<String, T> parser, Predicate<T> valid) {
            this.section = String.join(".", builder.path);
            this.key = key;
            this.comment = builder.comment;
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.valid = valid;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        /**
         * Only sets the field in memory, while Forge's set also writes the value into the loaded
         * config.
         */
        public void set(T value) {
            this.value = value;
        }

        /** A value that does not parse, or lies outside its range, is corrected to the default. */
        void read(String text) {
            try {
                T parsed = parser.apply(text);
                value = valid.test(parsed) ? parsed : defaultValue;
            } catch (IllegalArgumentException ex) {
                value = defaultValue;
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, String key, boolean defaultValue) {
            super(builder, key, defaultValue, text -> {
                if (!text.equals("true") && !text.equals("false")) {
                    throw new IllegalArgumentException(text);
                }
                return text.equals("true");
            }, value -> true);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder builder, String key, int defaultValue, int min, int max) {
            super(builder, key, defaultValue, Integer::valueOf, value -> value >= min && value <= max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder builder, String key, double defaultValue, double min, double max) {
            super(builder, key, defaultValue, Double::valueOf, value -> value >= min && value <= max);
        }
    }
}
