/*
 * Subclasses get the robot; run calls init once, then move every tick.
 */
package justin;

/** Base of the parts that drive the robot. */
public abstract class Movement {
	protected Module bot;

	public Movement(Module bot) {
		this.bot = bot;
	}

	public abstract void init();

	public abstract void move();
}
