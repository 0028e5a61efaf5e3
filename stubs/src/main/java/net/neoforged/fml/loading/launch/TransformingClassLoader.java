// Stand-in for FML: the class loader that runs the game with its mixins applied.
package net.neoforged.fml.loading.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Child-first: every class but the launcher's own libraries is read from the parent's
 * class path and passed through the mixin transformer before it is defined here.
 */
public class TransformingClassLoader extends ClassLoader {
    private static final List<String> PARENT_FIRST = List.of(
            "java", "jdk.", "sun.", "com.sun.",
            "org.junit.", "junit.", "org.opentest4j.", "org.apiguardian.",
            "org.spongepowered.", "org.objectweb.asm.", "com.google.common.", "com.google.gson.",
            "org.slf4j.", "net.neoforged.bus.", "it.unimi.dsi.", "io.netty.", "org.jetbrains.",
            "org.apache.logging.", "net.jodah.",
            "net.neoforged.fml.loading.launch.");

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    public TransformingClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("fml-stand-in", parent);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = transformer.transformClassBytes(name, name, readBytes(getParent(), name));
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    @Override
    public URL getResource(String name) {
        return getParent().getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        return getParent().getResources(name);
    }

    static byte[] readBytes(ClassLoader loader, String className) {
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new RuntimeException("Reading " + className, e);
        }
    }
}
