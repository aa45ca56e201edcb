/*
 * Lays out a container's children by percentages: each child added with a ProportionalBox
 * constraint is kept in a map, and layoutContainer turns its box into pixel bounds inside the
 * container's insets. Children added without such a box are left where they are.
 */
package panther.util.general;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Places each child by its ProportionalBox, in percent of the container's inner size.
 */
public class ProportionalLayoutManager implements LayoutManager2 {

	protected Map<Component, ProportionalBox> boxes = new HashMap<>();

	public void addLayoutComponent(Component component, Object constraints) {
		// Any other constraint, including null, is ignored, so that child is never placed by this
		// manager.
		if (constraints instanceof ProportionalBox)
			boxes.put(component, (ProportionalBox) constraints);
	}

	public void addLayoutComponent(String name, Component component) {
	}

	public void removeLayoutComponent(Component component) {
		boxes.remove(component);
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int width = parent.getWidth() - insets.left - insets.right;
		int height = parent.getHeight() - insets.top - insets.bottom;
		for (Component component : parent.getComponents()) {
			ProportionalBox box = boxes.get(component);
			// Integer division rounds down: in an inner width of 250, a box x of 33 gives 250 * 33
			// / 100 = 82 pixels from the left inset.
			if (box != null)
				component.setBounds(insets.left + width * box.x / 100, insets.top + height * box.y / 100,
						width * box.width / 100, height * box.height / 100);
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		// Asks for the size the container already has.
		return parent.getSize();
	}

	public Dimension minimumLayoutSize(Container parent) {
		return new Dimension(0, 0);
	}

	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container parent) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container parent) {
		return 0.5f;
	}

	public void invalidateLayout(Container parent) {
	}
}
