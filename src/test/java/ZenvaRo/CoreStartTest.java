package ZenvaRo;

import static org.junit.jupiter.api.Assertions.*;

import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.NativeWindow.NativeWindowHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start, window handles, logging. */
class CoreStartTest extends CoreTestWindow
{
    static List<String> stubLog() throws Exception
    {
        return Files.readAllLines(Paths.get(System.getenv("UIPATH_BRIDGE_STUB_LOG")), StandardCharsets.UTF_8);
    }

    /** Runs Host in a JVM started as a host app is, with the given class folder first on its class path. */
    static String runHost(Path classes, Path tmp) throws Exception
    {
        String testClasses = Paths.get(CoreStartTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "--add-exports", "java.desktop/sun.awt=ALL-UNNAMED", "-Denable.logging=true",
                "-Djavax.accessibility.assistive_technologies=UiPathJavaServiceProvider",
                "-cp", classes + File.pathSeparator + testClasses, Host.class.getName());
        pb.environment().put("UIPATH_BRIDGE_STUB_LOG", tmp.resolve("native.log").toString());
        Process p = pb.redirectErrorStream(true).redirectOutput(tmp.resolve("out.txt").toFile()).start();
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        p.destroyForcibly();
        String out = Files.readString(tmp.resolve("out.txt"));
        assertTrue(ended, out);
        assertEquals(0, p.exitValue(), out);
        assertTrue(out.contains("UiPathJavaServiceProvider::UiPathBridge instantiated"), out);
        return out;
    }

    static Path classes() throws Exception
    {
        return Paths.get(UiPathBridgeImpl.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    @Test
    void providerBuildsBridgeAndStartsNativeWrapper(@TempDir Path tmp) throws Exception
    {
        String out = runHost(classes(), tmp);
        assertTrue(out.contains("host up: bridge=true library=true logger=UiPathTrace"), out);
        List<String> log = Files.readAllLines(tmp.resolve("native.log"));
        assertEquals("start", log.stream().filter(l -> !l.startsWith("trace")).findFirst().get());
        assertEquals("javaShutdown", log.get(log.size() - 1));
    }

    /** A host whose class path holds the bridge but no library beside it still starts. */
    @Test
    void hostStartsWithoutLibraryAndLogsToConsole(@TempDir Path tmp) throws Exception
    {
        Path copy = tmp.resolve("classes");
        try (Stream<Path> s = Files.walk(classes())) {
            for (Path p : (Iterable<Path>) s::iterator)
                Files.copy(p, copy.resolve(classes().relativize(p).toString()));
        }
        String out = runHost(copy, tmp);
        assertTrue(out.contains("host up: bridge=true library=false logger=ConsoleLogger"), out);
        assertTrue(out.contains("0: JDK version = "), out);
        assertFalse(Files.exists(tmp.resolve("native.log")));
    }

    public static class Host
    {
        public static void main(String[] args) throws Exception
        {
            SwingUtilities.invokeAndWait(() -> {
                JFrame f = new JFrame("Host");
                f.setSize(100, 100);
                f.setVisible(true);
                f.dispose();
            });
            System.out.println("host up: bridge=" + (UiPathBridgeImpl.theAccessBridge != null) + " library="
                    + UiPathBridgeImpl.isNativeBridgeDllLoaded() + " logger=" + UiPathLoggerManager.getLogger().getClass().getSimpleName());
            System.exit(0);
        }
    }

    @Test
    void handleToWindowAndBack() throws Exception
    {
        assertNotEquals(0, hWnd);
        assertSame(frame, NativeWindowHelper.getComponentFromNativeWindowHandle(hWnd));
        assertSame(frame.getAccessibleContext(), NativeWindowHelper.getContextFromNativeWindowHandle(hWnd));
        // a lightweight component maps to the handle of its window
        assertEquals(hWnd, NativeWindowHelper.getNativeWindowHandleFromComponent(ok));
        assertEquals(hWnd, ZenvaRo.AccessibleUtils.AccessibleContextUtils.getTopLevelWindowHandleFromAccessibleContext(ctx(ok)));
        assertNull(NativeWindowHelper.getContextFromNativeWindowHandle(0x7ffffff));
        assertNull(bridge.getElemRole(0x7ffffff, null));
        // a window shown again gets a new native window, and its context the new handle
        JDialog dialog = onEdt(() -> new JDialog(frame, "Again"));
        dialog.setSize(100, 60);
        for (int shown = 0; shown < 2; shown++) {
            SwingUtilities.invokeAndWait(() -> dialog.setVisible(true));
            assertNotEquals(0, NativeWindowHelper.getNativeWindowHandleFromContext(dialog.getAccessibleContext()));
            assertEquals(NativeWindowHelper.getNativeWindowHandleFromComponent(dialog), NativeWindowHelper.getNativeWindowHandleFromContext(dialog.getAccessibleContext()));
            SwingUtilities.invokeAndWait(dialog::dispose);
        }
    }

    @Test
    void nativeTraceWhenLibraryLoaded() throws Exception
    {
        assertTrue(UiPathLoggerManager.getLogger() instanceof UiPathTrace);
        String probe = "core trace probe " + System.nanoTime();
        UiPathLoggerManager.getLogger().warning(probe);
        assertTrue(stubLog().stream().anyMatch(l -> l.startsWith("trace\t1\t[CoreStartTest::") && l.endsWith("] " + probe)));
    }
}
