/*
 * Base object with position, type, state, attributes and parent link; its update, paint, reset and
 * dispose methods do nothing here.
 */
import javax.microedition.lcdui.Graphics;

public class Entity {
    int x = 0;
    int y = 0;

    int type = 0;
    byte state;
    int attributes;

    Entity parent = null;

    Entity() {}

    void update() {}
    void paint(Graphics graphics) {}

    /**
     * Final, so subclasses cannot override these empty methods.
     */
    final void reset() {}
    final void dispose() {}

    /**
     * Reports visible unless a subclass overrides it.
     */
    boolean isVisible() {
        return true;
    }
}
