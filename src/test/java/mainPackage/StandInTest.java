/*
 * Base for GUI tests that runs the program's windows in a temporary user.home. It starts a Python
 * stub adapter as a child process whose output a daemon thread gathers into stubLog. It also finds
 * buttons and dialogs in showing windows, clicks them on the event thread and polls conditions
 * with a timeout. Static fields hold the window and folders a class's tests share, while the stub
 * process and its log belong to each test instance. closeWindow installs a security manager that
 * turns System.exit into a recorded flag, and allowExit removes it after the class.
 */
package mainPackage;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;

/*
 * Runs one of the program's windows, opened from "User Options" as a user
 * does, against the adapter stand-in of stubs/, with user.home in a folder of
 * its own. The windows are static, so each test class opens one and its tests
 * share it (surefire gives each class a fresh JVM).
 */
public abstract class StandInTest {

    /**
     * Device path handed to the stub whenever the options name no port of their own.
     */
    static String PORT = "/dev/ttyUSB9";
    static File home;
    static File documents;
    static UI_Option ui;
    /**
     * Volatile because the exit check sets it on whatever thread calls exit while the test thread
     * polls it.
     */
    static volatile boolean exitCalled = false;
    Process stub;
    /**
     * A StringBuffer because the reader thread appends while the test thread reads.
     */
    StringBuffer stubLog = new StringBuffer();

    /*
     * Opens "User Options", picks the level and clicks OK
     */
    static void openLevel(String level) throws Exception {
        // A fresh home per class keeps files the program writes away from the real user's folders.
        home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
        // The tests read files through this same File, so they find what the program writes under
        // the same name.
        documents = new File(home.getPath() + "\\Documents"); //the program's Windows path
        documents.mkdirs();
        ui = new UI_Option("");
        waitFor(() -> UI_Option.optionFrame.isShowing(), 10);
        SwingUtilities.invokeAndWait(() -> UI_Option.userLevel.setSelectedItem(level));
        click("OK");
    }

    @After
    public void stopStub() throws InterruptedException {
        // Tests that never start the stub leave this null.
        if (stub != null) {
            stub.destroy();
            // Waiting for the process to end lets the next test start its stub on the same path.
            stub.waitFor();
        }
    }

    /*
     * Starts the stand-in with the given options and waits until its port is there
     */
    void startStub(String... options) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/btm222_adapter.py", "--link"));
        command.addAll(Arrays.asList(options));
        // Example: startStub() gives size 3, so PORT goes to index 3. startStub("--no-adapter",
        // "4800") puts PORT before the options. startStub("/dev/x") keeps the given path.
        if (command.size() == 3 || command.get(3).startsWith("--")) {
            command.add(3, PORT);
        }
        // Error output is merged so the stub's errors also land in stubLog.
        stub = new ProcessBuilder(command).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    stubLog.append(line).append('\n');
                }
            } catch (IOException ex) {
            }
        });
        // Daemon, so a reader blocked on a live stub cannot keep the JVM running.
        reader.setDaemon(true);
        reader.start();
        // The stub prints "ready on" once its port exists; before that the program could not open
        // it.
        waitFor(() -> stubLog.toString().contains("ready on"), 10);
    }

    static Bt_Tester_GUI openTester() throws Exception {
        openLevel("Bluetooth Communication");
        waitFor(() -> Bt_Tester_GUI.btFrame.isShowing(), 10);
        // This window is taken from comListener, not from messageListeners as the Simple window
        // is.
        return (Bt_Tester_GUI) ui.commConection.comListener.get(0);
    }

    static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        // Example: seconds 10 sets the deadline 10000 ms ahead. The condition is checked about
        // every 100 ms, and one that is true at once returns without sleeping.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(100);
        }
    }

    static AbstractButton button(String text) {
        for (Window window : Window.getWindows()) {
            AbstractButton found = find(window, AbstractButton.class, text);
            // Windows that are not showing are skipped, so a button in a hidden window is never
            // returned.
            if (window.isShowing() && found != null) {
                return found;
            }
        }
        return null;
    }

    static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component component : container.getComponents()) {
            // A null text matches on type alone, as dialogMessage uses for its JOptionPane;
            // otherwise the button's text must be equal.
            if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
                return type.cast(component);
            }
            // The search is depth first and returns the first match in component order.
            if (component instanceof Container) {
                T found = find((Container) component, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /*
     * Clicks the shown button with this text once it is enabled, and waits
     * until the click is handled or a dialog it opened is showing
     */
    static void click(String text) throws Exception {
        waitFor(() -> button(text) != null && button(text).isEnabled(), 60);
        AbstractButton button = button(text);
        // invokeLater keeps a modal dialog opened by the click from blocking this thread. The
        // empty invokeAndWait then returns once the click has run or the dialog's own event loop
        // has picked it up.
        SwingUtilities.invokeLater(() -> button.doClick());
        SwingUtilities.invokeAndWait(() -> { });
    }

    /*
     * Closes the window as its close button does; System.exit is stopped and noted
     */
    @SuppressWarnings("removal")
    static void closeWindow(Window window) {
        // Every permission is granted, so only the exit check changes behaviour.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitCalled = true;
                // The exception stops the exit, so the JVM stays up for the test to see the flag.
                throw new SecurityException("exit stopped by the test");
            }
        });
        SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
    }

    static void waitForExit() throws Exception {
        waitFor(() -> exitCalled, 30);
    }

    @AfterClass
    @SuppressWarnings("removal")
    public static void allowExit() {
        // Restores the default of no security manager for the next class.
        System.setSecurityManager(null);
    }

    /*
     * Waits for a message dialog, closes it and returns its message
     */
    static String dialogMessage(int seconds) throws Exception {
        // One-element arrays let the polling lambda hand its results back.
        final JOptionPane[] pane = new JOptionPane[1];
        final JDialog[] dialog = new JDialog[1];
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                // The last showing dialog in window order is kept, and polling goes on while it
                // holds no option pane.
                if (window instanceof JDialog && window.isShowing()) {
                    dialog[0] = (JDialog) window;
                    pane[0] = find(dialog[0], JOptionPane.class, null);
                }
            }
            return pane[0] != null;
        }, seconds);
        // The message is read before the dialog is disposed.
        String message = pane[0].getMessage().toString();
        SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
        return message;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    void assertStubLog(String expected) throws Exception {
        try {
            waitFor(() -> stubLog.toString().contains(expected), 30);
        } catch (AssertionError timedOut) {
            // A timeout becomes a failure that prints the whole stub output.
            fail("the stand-in did not print " + expected + ":\n" + stubLog);
        }
    }
}
