package nrmv;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import nrmv.gui.mainGUI;

/**
 * Opens the main window as mainGUI.main does, reaches the form's private components, and closes
 * the message dialogs a test expects.
 */
public class Gui {

    public static mainGUI open() throws Exception {
        final AtomicReference<mainGUI> gui = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            gui.set(new mainGUI());
            gui.get().setVisible(true);
        });
        return gui.get();
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    /** Runs on the event thread and waits for it. */
    public static void edt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    /**
     * Closes the first dialog titled title that shows within 20 seconds; join() gives back
     * whether one showed.
     */
    public static Closer closeDialog(String title) {
        Closer closer = new Closer(title);
        closer.start();
        return closer;
    }

    public static class Closer extends Thread {
        private final String title;
        private volatile boolean seen;

        Closer(String title) {
            this.title = title;
            setDaemon(true);
        }

        public void run() {
            long end = System.currentTimeMillis() + 20000;
            while (!seen && System.currentTimeMillis() < end) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                        seen = true;
                        SwingUtilities.invokeLater(window::dispose);
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        public boolean shown() throws InterruptedException {
            join();
            return seen;
        }
    }
}
