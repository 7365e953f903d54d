package com.allevan.android.goevent.goframework;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The app's managers and providers are process-wide singletons ("instance" fields) that keep the
 * first Application they were given; Robolectric makes a new Application for each test, so a test
 * that relies on them drops them (in @BeforeClass and @After) for the next test to make its own.
 */
public final class AppSingletons {

    /**
     * Built once per JVM by names() and reused by every reset.
     */
    private static List<String> names;

    private AppSingletons() {
    }

    /**
     * Clears only static, non-final fields named "instance" whose type is exactly the declaring
     * class. Other statics keep their values.
     */
    public static void reset() throws Exception {
        ClassLoader loader = AppSingletons.class.getClassLoader();
        for (String name : names()) {
            Class<?> c;
            try {
                // Loads without running static initializers; a class that cannot load is skipped
                // rather than failing the reset.
                c = Class.forName(name, false, loader);
            } catch (Throwable e) {
                continue;
            }
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == c && f.getName().equals("instance")) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /**
     * Synchronized so two first callers cannot both walk the folder and fill the same list.
     */
    private static synchronized List<String> names() throws Exception {
        if (names == null) {
            names = new ArrayList<>();
            // Surefire runs in the project folder; the app's classes are in target/classes.
            Path root = Paths.get("target/classes");
            Path base = root.resolve("com/allevan/android/goevent");
            try (Stream<Path> walk = Files.walk(base)) {
                // Nested and anonymous classes (a "$" in the name) are left out. For example,
                // goframework/manager/GOColorManager.class becomes
                // com.allevan.android.goevent.goframework.manager.GOColorManager.
                walk.filter(p -> p.toString().endsWith(".class") && !p.getFileName().toString().contains("$"))
                        .forEach(p -> names.add(root.relativize(p).toString()
                                .replace(File.separatorChar, '.').replaceAll("\\.class$", "")));
            }
        }
        return names;
    }
}
