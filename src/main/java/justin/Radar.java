/*
 * Subclasses get the robot; run calls scan every tick, and each scan or death event is passed to
 * listen.
 */
package justin;

import robocode.Event;

/** Base of the parts that turn the radar. */
public abstract class Radar {
	protected Module bot;

	public Radar(Module bot) {
		this.bot = bot;
	}

	public abstract void scan();

	public abstract void listen(Event e);
}
