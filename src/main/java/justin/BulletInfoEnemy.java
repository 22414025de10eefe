/*
 * Holds one opponent wave: where it was fired, its heading, its speed and how far it has spread.
 */
package justin;

import java.awt.geom.Point2D;

/** A bullet wave that an opponent fired, seen by its energy drop. */
public class BulletInfoEnemy {
	public Point2D.Double fireLocation;
	public double heading;
	public double velocity;
	public double distanceTraveled;
}
