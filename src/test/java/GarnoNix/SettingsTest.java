/*
 * Checks how settings are saved to GarnoNix.cfg and read back. Before each test, user.dir is
 * pointed at a fresh temporary folder, so the file is written and read there; afterwards it is
 * restored and all windows are closed. One test drives the settings window through its buttons,
 * answering the folder chooser from a background thread. The others write the file by hand and
 * compare what GarnoNixFrame shows with what GarnoNix.getConfiguration loads into private fields.
 */
package GarnoNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The settings window: GarnoNix.cfg saved in the working directory and read back. */
public class SettingsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private String userDir;
    private File workDir;

    @Before
    public void setUp() throws Exception {
        // user.dir is a JVM-wide property, so the old value is kept and restored in tearDown for
        // the other tests.
        userDir = System.getProperty("user.dir");
        workDir = temp.newFolder("work");
        System.setProperty("user.dir", workDir.getPath());
    }

    @After
    public void tearDown() {
        System.setProperty("user.dir", userDir);
        Windows.closeAll();
    }

    /**
     * Matches on trimmed text and fails the test when no such button is showing.
     */
    private static JButton button(String text) {
        for (JButton button : Windows.find(JButton.class)) {
            if (button.getText().trim().equals(text)) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Answers the folder chooser that the Adapter Folder button opens. */
    private static void chooseWhenAsked(final File folder) {
        // Polls up to 200 × 50 ms, about 10 seconds, for a JFileChooser inside a JDialog, answers
        // the first one found and stops.
        Thread chooser = new Thread() {
            public void run() {
                for (int i = 0; i < 200; i++) {
                    for (final JFileChooser shown : Windows.find(JDialog.class, JFileChooser.class)) {
                        // The selection and approval run on the event dispatch thread, where Swing
                        // components are to be changed.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                shown.setSelectedFile(folder);
                                shown.approveSelection();
                            }
                        });
                        return;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // As a daemon, the thread cannot keep the JVM alive if no chooser ever appears.
        chooser.setDaemon(true);
        chooser.start();
    }

    private void writeConfiguration(String body) throws Exception {
        FileWriter writer = new FileWriter(new File(workDir, "GarnoNix.cfg"));
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<IntegratorConfiguration>\n" + body
                + "</IntegratorConfiguration>\n");
        writer.close();
    }

    /**
     * Loads the configuration from user.dir into a fresh GarnoNix, with false passed to
     * getConfiguration.
     */
    private static GarnoNix configured() {
        GarnoNix garnoNix = new GarnoNix();
        garnoNix.getConfiguration(false);
        return garnoNix;
    }

    @Test
    public void savedSettingsAreReadBackByTheWindowAndTheCommands() throws Exception {
        File adapter = temp.newFolder("adapter");
        // With no arguments, main opens the settings window that the following lines operate.
        GarnoNix.main(new String[0]);
        chooseWhenAsked(adapter);
        button("Adapter Folder").doClick();
        // The first checkbox is expected to be the item-update flag, which is later read back as
        // Y.
        Windows.find(JCheckBox.class).get(0).setSelected(true);
        button("Save").doClick();
        Windows.closeAll();

        assertTrue(new File(workDir, "GarnoNix.cfg").exists());
        GarnoNixFrame frame = new GarnoNixFrame("2.3");
        // The single chosen folder is saved as both the request and the response folder.
        assertEquals(adapter.getAbsolutePath(), frame.getRequestFolder());
        assertEquals(adapter.getAbsolutePath(), frame.getResponseFolder());
        assertTrue(frame.enableItemUpdates.isSelected());
        frame.dispose();

        GarnoNix garnoNix = configured();
        // Windows.field reads the private configuration fields by name.
        assertEquals(adapter.getAbsolutePath(), Windows.field(garnoNix, "requestFolder"));
        assertEquals(adapter.getAbsolutePath(), Windows.field(garnoNix, "responseFolder"));
        assertEquals("Y", Windows.field(garnoNix, "enableItemUpdates"));
    }

    @Test
    public void itemUpdateFlagRules() throws Exception {
        writeConfiguration("<requestFolder>/in</requestFolder>\n<responseFolder>/out</responseFolder>\n");
        GarnoNixFrame frame = new GarnoNixFrame("2.3");
        // With the flag element absent, the box is ticked and the loaded value is Y.
        assertTrue("missing flag ticks the box", frame.enableItemUpdates.isSelected());
        assertEquals("/out", frame.getResponseFolder());
        frame.dispose();
        assertEquals("Y", Windows.field(configured(), "enableItemUpdates"));

        writeConfiguration("<requestFolder>/in</requestFolder>\n<responseFolder>/out</responseFolder>\n"
                + "<enableItemUpdates>y</enableItemUpdates>\n");
        frame = new GarnoNixFrame("2.3");
        // Lowercase y leaves the box unticked, yet the loaded field keeps "y" exactly as written.
        assertFalse("only Y ticks the box", frame.enableItemUpdates.isSelected());
        frame.dispose();
        assertEquals("y", Windows.field(configured(), "enableItemUpdates"));
    }

    @Test
    public void missingFileLeavesTheDefaults() throws Exception {
        // With no file, the window shows an empty folder and an unticked box, while GarnoNix falls
        // back to the working directory for both folders and Y for the flag.
        GarnoNixFrame frame = new GarnoNixFrame("2.3");
        assertEquals("", frame.getRequestFolder());
        assertFalse(frame.enableItemUpdates.isSelected());
        frame.dispose();
        GarnoNix garnoNix = configured();
        assertEquals(workDir.getPath(), Windows.field(garnoNix, "requestFolder"));
        assertEquals(workDir.getPath(), Windows.field(garnoNix, "responseFolder"));
        assertEquals("Y", Windows.field(garnoNix, "enableItemUpdates"));
    }
}
