package panther.util.general;

/**
 * A child's place in its container, each value in percent of the container's size.
 */
public class ProportionalBox {

	protected int x;
	protected int y;
	protected int width;
	protected int height;

	public ProportionalBox(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
