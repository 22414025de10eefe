/*
 * Plain record of one opponent, created and updated by the scan handler; every field describes
 * that opponent as of its latest scan.
 */
package justin;

import java.awt.geom.Point2D;

/** What this robot knows of one opponent, as of its last scan. */
public class Enemy {
	public String name;
	public Point2D.Double location;
	public double distance;
	public double energy;
	public double absBearing;
	/** change of absBearing per tick since the previous scan */
	public double deltaAbsBearing;
	public long timeScanned;
	/** ticks between the last scan and the one before it */
	public long timeSinceLastScan;
	/** distance to the nearest other robot, this robot included */
	public double cbD;
}
