// Stand-in for Minecraft 1.21.1's resource and data pack loading: finds <root>/<namespace>/<path> files on the classpath.
package net.minecraft.resources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class ResourceFinder {
    private ResourceFinder() {
    }

    /** Each file at root/[namespace]/suffix, where suffix may end in a folder ("enchantment/") to list its .json files. */
    public static List<URL> find(String root, String suffix) {
        List<URL> found = new ArrayList<>();
        try {
            Enumeration<URL> roots = Thread.currentThread().getContextClassLoader().getResources(root);
            // A file found under several classpath roots is returned once per root, so one id can
            // come twice, while in the game the top pack's file replaces the others.
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    File[] namespaces = new File(url.toURI()).listFiles(File::isDirectory);
                    for (File namespace : namespaces == null ? new File[0] : namespaces) {
                        File target = new File(namespace, suffix);
                        // Only .json files directly in the folder are listed, while the game's
                        // pack loading also searches subfolders.
                        File[] files = suffix.endsWith("/") ? target.listFiles((dir, name) -> name.endsWith(".json"))
                                : target.isFile() ? new File[] {target} : null;
                        for (File file : files == null ? new File[0] : files) {
                            found.add(file.toURI().toURL());
                        }
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                        String[] parts = entry.getName().split("/", 3);
                        if (parts.length == 3 && parts[0].equals(root) && (suffix.endsWith("/")
                                ? parts[2].startsWith(suffix) && parts[2].endsWith(".json") && parts[2].indexOf('/', suffix.length()) < 0
                                : parts[2].equals(suffix))) {
                            found.add(new URL("jar:" + url.getPath().substring(0, url.getPath().indexOf("!/") + 2) + entry.getName()));
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (java.net.URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return found;
    }
}
