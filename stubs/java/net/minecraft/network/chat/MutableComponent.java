// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (host game, not served): a
// literal text or a translation key with arguments, plus appended siblings and a style.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class MutableComponent implements Component {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private final String text;
    /** Null for a literal; the translation arguments otherwise. */
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(args == null ? text : translate());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    /** Fills %s, %d and %n$s placeholders of the translation; %% is a percent sign. */
    private String translate() {
        String pattern = Language.TABLE.get(text);
        if (pattern == null) return text;
        StringBuilder out = new StringBuilder();
        Matcher m = ARGUMENT.matcher(pattern);
        int last = 0;
        int next = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            if (m.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            // Accepts %d as well as %s, while the game's translation rejects any conversion but s
            // and % and shows the key instead.
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // An index beyond the arguments leaves the placeholder text in place, while the game
            // falls back to showing the whole key.
            out.append(index < args.length ? argumentText(args[index]) : m.group());
        }
        return out.append(pattern.substring(last)).toString();
    }

    private static String argumentText(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    /** The en_us tables of every namespace on the class path, read once. */
    private static final class Language {
        /**
         * Read once, only from en_us files on the class path, while the game takes the selected
         * language from its resource packs and reloads the table when the language changes.
         */
        static final Map<String, String> TABLE = load();
        private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");

        private static Map<String, String> load() {
            Map<String, String> table = new HashMap<>();
            try {
                ClassLoader loader = MutableComponent.class.getClassLoader();
                for (URL url : Collections.list(loader.getResources("assets"))) {
                    if (url.getProtocol().equals("jar")) {
                        JarURLConnection connection = (JarURLConnection) url.openConnection();
                        connection.setUseCaches(false);
                        try (JarFile jar = connection.getJarFile()) {
                            for (JarEntry entry : Collections.list(jar.entries())) {
                                if (LANG_FILE.matcher(entry.getName()).matches()) read(jar.getInputStream(entry), table);
                            }
                        }
                    } else {
                        try (Stream<Path> namespaces = Files.list(Path.of(url.toURI()))) {
                            for (Path file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).toList()) {
                                if (Files.isRegularFile(file)) read(Files.newInputStream(file), table);
                            }
                        }
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Cannot read the language files", e);
            }
            return table;
        }

        private static void read(InputStream in, Map<String, String> table) throws IOException {
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                json.entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
            }
        }
    }
}
