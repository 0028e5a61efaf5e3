// Stand-in for FML: the start command: boots mixin, then runs the game's console in the game's class loader.
package net.neoforged.fml.loading.launch;

import java.lang.reflect.InvocationTargetException;

public final class StandInLauncher {
    private StandInLauncher() {
    }

    public static void main(String[] args) throws Throwable {
        ClassLoader loader = StandInBootstrap.start();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName("net.neoforged.fml.loading.StandInConsole", true, loader).getMethod("run").invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
