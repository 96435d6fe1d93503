package nrmv;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nrmv.gui.mainGUI;

/**
 * Opens the main window as mainGUI.main does, reaches the form's private components, and closes
 * the message dialogs a test expects.
 */
public class Gui {

    /**
     * Builds and shows the window on the event thread and waits, so the form is complete when this
     * returns.
     */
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
        // Climbs from the runtime class through its superclasses, because getDeclaredField sees
        // one class only. The last NoSuchFieldException is thrown when no class declares the name.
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

    /** Clicks the form's button of that field name on the event thread. */
    public static void click(Object owner, String button) throws Exception {
        javax.swing.AbstractButton b = field(owner, button);
        edt(b::doClick);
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
        return closeDialogs(title, 1);
    }

    /** Closes the first count dialogs titled title, one after the other. */
    public static Closer closeDialogs(String title, int count) {
        Closer closer = new Closer(title, count);
        closer.start();
        return closer;
    }

    /**
     * Chooses the file in the first file chooser dialog that shows within 20 seconds, as a user
     * who types its name and approves.
     */
    public static Closer chooseFile(File file) {
        return chooseFile(file, null);
    }

    /** The same, with the chooser's filter of that description picked first. */
    public static Closer chooseFile(File file, String filter) {
        Closer closer = new Closer(null) {
            void act(JDialog dialog) {
                JFileChooser chooser = find(dialog, JFileChooser.class);
                for (javax.swing.filechooser.FileFilter choice : chooser.getChoosableFileFilters()) {
                    // A null filter equals no description, so the current filter stays.
                    if (choice.getDescription().equals(filter)) {
                        chooser.setFileFilter(choice);
                    }
                }
                // The file is set after the filter, because setting a filter can clear a selected
                // file that the filter does not accept.
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        };
        closer.start();
        return closer;
    }

    /** Answers the first option dialog titled title that shows within 20 seconds with the option. */
    public static Closer answer(String title, int option) {
        Closer closer = new Closer(title) {
            void act(JDialog dialog) {
                // Setting the value is what a button press does; the option pane's dialog then
                // hides itself.
                find(dialog, JOptionPane.class).setValue(option);
            }
        };
        closer.start();
        return closer;
    }

    /** The first component of the type inside the container, or null. */
    public static <T> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static class Closer extends Thread {
        private final String title;
        private final int count;
        /**
         * Windows already acted on, so a dialog that is still closing is not matched again.
         */
        private final java.util.Set<Window> handled = new java.util.HashSet<>();
        private volatile Object message;

        Closer(String title) {
            this(title, 1);
        }

        Closer(String title, int count) {
            this.title = title;
            this.count = count;
            // Daemon, so a closer that is still waiting cannot keep the JVM alive.
            setDaemon(true);
        }

        /** Matches by title, or any file chooser dialog when the title is null. */
        boolean matches(JDialog dialog) {
            return title == null ? find(dialog, JFileChooser.class) != null : title.equals(dialog.getTitle());
        }

        void act(JDialog dialog) {
            dialog.dispose();
        }

        public void run() {
            // The 20 seconds bound the whole run, not each dialog.
            long end = System.currentTimeMillis() + 20000;
            while (handled.size() < count && System.currentTimeMillis() < end) {
                for (Window window : Window.getWindows()) {
                    if (handled.size() < count && !handled.contains(window) && window instanceof JDialog
                            && window.isShowing() && matches((JDialog) window)) {
                        handled.add(window);
                        JOptionPane pane = find((JDialog) window, JOptionPane.class);
                        // Read here, before the event thread disposes the dialog.
                        message = pane == null ? null : pane.getMessage();
                        // Swing components are touched only on the event thread.
                        SwingUtilities.invokeLater(() -> act((JDialog) window));
                        // done once the dialog has gone, so that the next closer finds the next one
                        while (window.isShowing() && System.currentTimeMillis() < end) {
                            Thread.yield();
                        }
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early; shown() then tells whether all the dialogs
                    // came.
                    return;
                }
            }
        }

        /** The message of the last option pane that was closed. */
        public Object message() throws InterruptedException {
            join();
            return message;
        }

        public boolean shown() throws InterruptedException {
            join();
            // True only if all count dialogs were handled before the time ran out.
            return handled.size() == count;
        }
    }
}
