// Stand-in for FML: runs the tests inside the game's class loader.
package net.neoforged.fml.loading.launch;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public class StandInLauncherSession implements LauncherSessionListener {
    /**
     * The context loader in place when the session opened, restored on close so the thread leaves
     * as it came.
     */
    private ClassLoader previous;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(StandInBootstrap.start());
    }

    /**
     * Open and close must run on the same thread, since both act on Thread.currentThread().
     */
    @Override
    public void launcherSessionClosed(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(previous);
    }
}
