package GarnoNix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/** Test helper: finds the components of the program's shown windows, and closes them. */
class Windows {

    /** The components of one kind in the shown windows of a kind. */
    static <T extends Component> List<T> find(Class<? extends Window> window, Class<T> kind) {
        List<T> found = new ArrayList<T>();
        for (Window shown : Window.getWindows()) {
            if (window.isInstance(shown) && shown.isVisible()) {
                collect(shown, kind, found);
            }
        }
        return found;
    }

    static <T extends Component> List<T> find(Class<T> kind) {
        return find(GarnoNixFrame.class, kind);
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

    static void closeAll() {
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    /** A private field of the program's object, as the job left it. */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
