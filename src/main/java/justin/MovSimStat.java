/*
 * Plain x, y pair for one tick of a path produced by MovSim.
 */
package justin;

/** One tick of a simulated path: where the robot stands after it. */
public class MovSimStat {
	public double x, y;

	public MovSimStat(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
