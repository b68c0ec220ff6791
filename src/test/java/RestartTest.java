/*
 * Drives a Restart applet end to end through its own host, AppletHost, against a CpmServer that
 * serves a temporary folder. Each test writes the segment file and the delay file, launches the
 * applet on the event thread, waits for its poll thread and for the event queue to drain, and then
 * acts on it as a user would: presses on the canvas, types into the delay field, or fires the Save
 * button. Private state is read by reflection and compared with the files on disk or with the
 * colours in a fresh paint of the canvas.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the applet, run as its host runs it: AppletHost gives it a document base on a
 * CpmServer serving a folder made here, with segment 0, segment 1 (alpha) and segment 2 (beta).
 */
class RestartTest {
    
    /**
     * Three load segments, then two computers, each given as a name followed by its segment, so
     * alpha is in segment 1 and beta is in segment 2, as the first test asserts.
     */
    private static final String LSINFO = "3\n2\nalpha\n1\nbeta\n2\n";
    
    @TempDir
    Path dir;
    private HttpServer server;
    private Restart restart;
    
    /**
     * A null lsinfo leaves the segment file absent, which is how the read-error test is set up.
     */
    private void start(String lsinfo, String delays) throws Exception {
        Files.createDirectories(dir.resolve("CPMAGENT"));
        if(lsinfo != null) Files.writeString(dir.resolve("CPMAGENT/LSINFO.CPM"), lsinfo);
        Files.writeString(dir.resolve("CPMAGENT/RESTART.CPM"), delays);
        // Port 0 lets the system pick a free port, and the page URL is built from the port
        // actually bound.
        server = CpmServer.start(0, dir);
        URL page = new URL("http://localhost:" + server.getAddress().getPort() + "/");
        // Launching inside invokeAndWait runs init and start on the event thread, and assigns
        // restart before the join below reads its poll field.
        EventQueue.invokeAndWait(() -> restart = AppletHost.launch(page));
        ((Thread) field(restart, "poll")).join(10000);
        // Without this, the first press could arrive before a paint has recorded where the rows
        // are.
        idle();
    }
    
    @AfterEach
    void close() throws Exception {
        // The parent is the Frame that AppletHost.launch wraps around the applet, so disposing it
        // closes the window each test opened.
        if(restart != null) EventQueue.invokeAndWait(() -> ((java.awt.Frame) restart.getParent()).dispose());
        if(server != null) server.stop(0);
    }
    
    /**
     * Lets the queue run dry, repaints included, as it does between a person's actions; the rows a
     * press maps to are recorded by the canvas's paint.
     */
    private static void idle() throws Exception {
        new Robot().waitForIdle();
    }
    
    /**
     * getDeclaredField finds only fields declared on the owner's own class, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
    
    private Restart.CpmCanvas canvas() throws Exception {
        return (Restart.CpmCanvas) field(restart, "canvas");
    }
    
    /** Paints the canvas as the screen does and returns the picture. */
    private BufferedImage paint() throws Exception {
        Restart.CpmCanvas canvas = canvas();
        BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(() -> canvas.paint(image.getGraphics()));
        return image;
    }
    
    private int rowTop(int row) throws Exception {
        // A row's top is the canvas's vertical offset plus whole rows above it. For example, with
        // yScale 20 and rowHeight 15, row 3 starts at 65.
        return (int) field(canvas(), "yScale") + row * (int) field(canvas(), "rowHeight");
    }
    
    private void pressAt(int y) throws Exception {
        Restart.CpmCanvas canvas = canvas();
        EventQueue.invokeAndWait(() -> canvas.dispatchEvent(
            new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 20, y, 1, false)));
        idle();
    }
    
    /** Sets the text, which fires the field's text event, as typing does. */
    private void type(String text) throws Exception {
        EventQueue.invokeAndWait(() -> restart.tRestart.setText(text));
        idle();
    }
    
    private void save() throws Exception {
        // No idle follows, because the assertions in the save tests read the file and the message
        // right after this call returns.
        EventQueue.invokeAndWait(() -> restart.bSave.dispatchEvent(
            new ActionEvent(restart.bSave, ActionEvent.ACTION_PERFORMED, "Save")));
    }
    
    /** The colour of a segment's bar at x, in the middle of its row. */
    private Color barAt(int row, int x) throws Exception {
        return new Color(paint().getRGB(x, rowTop(row) + (int) field(canvas(), "rowHeight") / 2));
    }
    
    @Test
    void readsSegmentsComputersAndDelaysAtStartAndProbesWriteAccess() throws Exception {
        start(LSINFO, "0\n30\n45\n");
        assertEquals(3, field(restart, "m_numLoadSegments"));
        assertArrayEquals(new String[] {"alpha", "beta"}, (String[]) field(restart, "m_computerName"));
        assertArrayEquals(new int[] {1, 2}, (int[]) field(restart, "m_segmentOfComputer"));
        assertArrayEquals(new int[] {0, 30, 45}, (int[]) field(restart, "m_restartdelay"));
        assertTrue(restart.bSave.isVisible() && restart.bSave.isEnabled());
        assertEquals("TEST", Files.readString(dir.resolve("CPMAGENT/CONFIGURATION.CPM")));
    }
    
    @Test
    void missingSegmentFileShowsTheReadErrorAndKeepsTheControlsHidden() throws Exception {
        start(null, "0\n");
        assertEquals(Restart.MSG_READERR, field(restart, "m_paintMessage"));
        assertFalse(restart.bSave.isVisible());
    }
    
    @Test
    void barsAreRedForTheDelayOnASecondsScaleUpTo60AndAMinutesScaleAbove() throws Exception {
        start(LSINFO, "0\n30\n45\n");
        // Bars run from the text offset to MAX_X, so a delay's share of the span maps to that
        // share of area.
        int left = Restart.TEXT_OFFSET, area = restart.MAX_X - left;
        // span 60: segment 1 turns green at 30 seconds
        assertEquals(Color.red, barAt(1, left + area / 2 - 3));
        assertEquals(Color.green, barAt(1, left + area / 2 + 3));
        pressAt(rowTop(1) + 1);
        type("60");
        assertEquals(Color.red, barAt(1, restart.MAX_X - 3));
        // 90 needs the minutes scale, whose span of 120 puts it at three quarters
        type("90");
        assertEquals(Color.red, barAt(1, left + area * 3 / 4 - 3));
        assertEquals(Color.green, barAt(1, left + area * 3 / 4 + 3));
        type("0");
        // A zero delay draws no red, so even the bar's start is green.
        assertEquals(Color.green, barAt(1, left + 3));
    }
    
    @Test
    void pressingALoadSegmentRowSelectsItAndShowsItsDelay() throws Exception {
        start(LSINFO, "0\n30\n45\n");
        // Rows alternate after segment 0: row 1 is segment 1, row 2 is alpha, row 3 is segment 2
        // and row 4 is beta. The +1 keeps the press inside the row rather than on its top edge.
        pressAt(rowTop(3) + 1);
        assertEquals("45", restart.tRestart.getText());
        // a computer row, and the first line below the last row, keep the selection
        pressAt(rowTop(2) + 1);
        pressAt(rowTop(5));
        assertEquals(2, canvas().getSelectedTypeIndex());
        assertEquals("45", restart.tRestart.getText());
    }
    
    @Test
    void typedDelayIsStoredOnlyWhenItIsANumberFrom0To999() throws Exception {
        start(LSINFO, "0\n30\n45\n");
        pressAt(rowTop(1) + 1);
        type("999");
        // Each refused entry must leave the 999 stored just before it, and the entry's text labels
        // the failing case.
        for(String refused : new String[] {"1000", "-1", "abc"}) {
            type(refused);
            assertEquals(999, ((int[]) field(restart, "m_restartdelay"))[1], refused);
        }
        type("0");
        // 0 is accepted at the lower bound and changes only segment 1's entry.
        assertArrayEquals(new int[] {0, 0, 45}, (int[]) field(restart, "m_restartdelay"));
    }
    
    @Test
    void saveWritesTheDelaysToTheServerAndReadsThemBack() throws Exception {
        start(LSINFO, "0\n30\n45\n");
        pressAt(rowTop(1) + 1);
        type("20");
        save();
        // The server stores the POST body as this file, so the file shows exactly what Save sent.
        assertEquals("0\n20\n45\n", Files.readString(dir.resolve("CPMAGENT/RESTART.CPM")));
        assertEquals(Restart.MSG_NONE, field(restart, "m_paintMessage"));
        assertTrue(restart.bSave.isVisible());
    }
    
    @Test
    void refusedSaveShowsTheSaveError() throws Exception {
        start(LSINFO, "0\n30\n45\n");
        Path file = dir.resolve("CPMAGENT/RESTART.CPM");
        // A directory where the file was makes the server's write fail with an IOException, which
        // it answers with 403.
        Files.delete(file);
        Files.createDirectory(file);
        save();
        assertEquals(Restart.MSG_SAVEERR, field(restart, "m_paintMessage"));
        assertFalse(restart.bSave.isVisible());
    }
    
    @Test
    void refusedWriteProbeDisablesSaveAndEditing() throws Exception {
        // A directory at the probe's path makes the start-up write test fail the same way, so Save
        // stays shown but is disabled.
        Files.createDirectories(dir.resolve("CPMAGENT/CONFIGURATION.CPM"));
        start(LSINFO, "0\n30\n45\n");
        assertTrue(restart.bSave.isVisible());
        assertFalse(restart.bSave.isEnabled());
        assertFalse(restart.tRestart.isEditable());
    }
}
