package GarnoNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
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
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    /** The components of one kind in the shown GarnoNix window. */
    static <T extends Component> List<T> find(Class<T> kind) {
        List<T> found = new ArrayList<T>();
        for (Window window : Window.getWindows()) {
            if (window instanceof GarnoNixFrame && window.isVisible()) {
                collect(window, kind, found);
            }
        }
        return found;
    }

    private static <T extends Component> void collect(Container container, Class<T> kind, List<T> found) {
        for (Component component : container.getComponents()) {
            if (kind.isInstance(component)) {
                found.add(kind.cast(component));
            }
            if (component instanceof Container) {
                collect((Container) component, kind, found);
            }
        }
    }

    @Test
    public void withoutArgumentsOpensTheSettingsWindow() {
        GarnoNix.main(new String[0]);
        List<String> texts = new ArrayList<String>();
        for (JTextField field : find(JTextField.class)) {
            texts.add(field.getText());
        }
        assertTrue(texts.toString(), texts.contains("Configuration mode"));
    }

    @Test
    public void oneArgumentReportsTheMissingCommandInTheWindow() {
        GarnoNix.main(new String[] {"9.2"});
        List<JTextArea> areas = find(JTextArea.class);
        assertEquals(1, areas.size());
        assertTrue(areas.get(0).getText(), areas.get(0).getText().contains("Missing command paramter"));
    }
}
