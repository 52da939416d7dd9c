/*
 * Runs the program's main and inspects the visible GarnoNixFrame windows it shows: no arguments
 * show a "Configuration mode" text field, and one argument shows a single text area reporting the
 * missing command. That area's preferred height must also grow with appended output.
 */
package GarnoNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/** The start: main opens the settings window, or reports a missing command in it. */
public class StartTest {

    @After
    public void closeWindows() {
        // Every window is disposed after each test, so the next test's lookup sees only windows it
        // opened.
        Windows.closeAll();
    }

    @Test
    public void withoutArgumentsOpensTheSettingsWindow() {
        GarnoNix.main(new String[0]);
        List<String> texts = new ArrayList<String>();
        for (JTextField field : Windows.find(JTextField.class)) {
            texts.add(field.getText());
        }
        assertTrue(texts.toString(), texts.contains("Configuration mode"));
    }

    @Test
    public void oneArgumentReportsTheMissingCommandInTheWindow() {
        GarnoNix.main(new String[] {"9.2"});
        List<JTextArea> areas = Windows.find(JTextArea.class);
        assertEquals(1, areas.size());
        assertTrue(areas.get(0).getText(), areas.get(0).getText().contains("Missing command paramter"));
    }

    @Test
    public void longOutputCanBeScrolledTo() throws Exception {
        GarnoNix.main(new String[] {"9.2"});
        JTextArea area = Windows.find(JTextArea.class).get(0);
        // The area's window ancestor is the frame whose addToText appends output.
        GarnoNixFrame frame = (GarnoNixFrame) javax.swing.SwingUtilities.getWindowAncestor(area);
        for (int i = 0; i < 100; i++) {
            frame.addToText("line " + i + "\n");
        }
        // The bottom of the view rectangle at the document's end must lie within the preferred
        // height, or the last lines would sit outside the area's scrollable size.
        double lastLine = area.modelToView2D(area.getDocument().getLength()).getMaxY();
        assertTrue(lastLine + " beyond " + area.getPreferredSize(), lastLine <= area.getPreferredSize().height);
    }
}
