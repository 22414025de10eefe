package justin.radar;

import java.awt.geom.Point2D;
import java.util.Iterator;

import justin.Enemy;
import justin.Module;
import justin.Radar;

import robocode.Event;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Spins until every opponent is known, then narrows the sweep onto the chosen target.
 */
public class WideLock extends Radar {


	public WideLock(Module bot) {
		super(bot);
	}

	static double radarDirection = 1;
	static final double PI = Math.PI;
	static Enemy lookingFor = new Enemy();

	public void scan() {
		if (bot.getRadarTurnRemaining() == 0) {
			// An infinite turn keeps the radar spinning until a scan replaces it.
			double radarTurn = Double.POSITIVE_INFINITY * radarDirection;
			bot.setTurnRadarRightRadians(radarTurn);
		}
	}

	@Override
	public void listen(Event e) {

		// When the tracked bot dies, tracking switches to the gun's current enemy.
		if (e instanceof RobotDeathEvent
				&& ((RobotDeathEvent) e).getName() == lookingFor.name
				&& bot.enemy != null)
			lookingFor.name = bot.enemy.name;

		if (e instanceof ScannedRobotEvent) {
			// Keeps spinning until every opponent has been scanned at least once.
			if (bot.enemies.size() < bot.getOthers())
				return;
			// if target not yet assigned get one first
			if (lookingFor.name == null) {
				lookingFor.name = ((ScannedRobotEvent) e).getName();
			}
			// if this is our target, lock onto it
			if (((ScannedRobotEvent) e).getName() == lookingFor.name) {

				// loop through bots to determine which to lock onto first
				Iterator<Enemy> iterator = bot.enemies.values().iterator();
				Enemy tank = null;
				double bestScore = Double.POSITIVE_INFINITY;

				while (iterator.hasNext()) {
					tank = iterator.next();
					// least recently scanned is preferred
					double time = tank.timeScanned;

					// is in direction heading to
					double sweepSize = Math.abs(Utils
							.normalRelativeAngle(tank.absBearing
									- bot.getRadarHeadingRadians()))
							/ Math.PI;
					// far bots get a lower priority in big melees
					// 1200 is the radar range
					int distance = (int) Math.round(Math.min(1200,
							tank.distance) / 1200 * 3.0);

					// Buckets are 0..3. Only bucket 3 (1000 px or more) with more than 4 opponents
					// adds 10; otherwise the term is 0.
					distance = distance == 3 && bot.getOthers() > 4 ? 10 : 0;

					// Lower is better. The oldest scan wins, and a bot closer to the radar heading
					// scores higher, since sweepSize is 0..1.
					double score = time - sweepSize + distance;
					if (score < bestScore) {
						bestScore = score;
						lookingFor = tank;
					}

				} // find priority of bot to look for

				// If we find our target, we "lock" on it by calculating how
				// much we need to over/under turn our radar
				double angle = lookingFor.absBearing
						- (lookingFor.deltaAbsBearing * 2);

				radarDirection = (int) Math.signum(Utils
						.normalRelativeAngle(angle
								- bot.getRadarHeadingRadians()));

				// Estimated ticks to sweep to the target at 0.7 rad per tick.
				double turnsTillScanBot = Math.abs(Utils
						.normalRelativeAngle(bot.getRadarHeadingRadians() - angle))
						/ 0.7;

				// if already about to see this unit, slow down scanning.
				double radarTurn = Double.POSITIVE_INFINITY * radarDirection;
				// Target seen last tick and reachable within one tick: aim just past it instead of
				// spinning fully.
				if (lookingFor.timeSinceLastScan < 1.1
						&& turnsTillScanBot < 1) {

					double offset = 0.0;

					// increase scan arc so will see all units
					offset += Math.abs(lookingFor.deltaAbsBearing * 3.0);

					// widen the arc the longer the bot has not been seen
					offset += 20 * lookingFor.timeSinceLastScan
							/ (lookingFor.distance);

					offset *= radarDirection;

					radarTurn = Utils.normalRelativeAngle(angle
							- bot.getRadarHeadingRadians() + offset);

				}
				bot.setTurnRadarRightRadians(radarTurn);

				return;
			}// ends what to do with data

		}

	}// listen

	/*** Utility methods */

	/**
	 * project: Returns the point the given length away from the source
	 * location at the given angle.
	 */

	public static Point2D.Double project(Point2D.Double sourceLocation,
			double angle, double length) {
		return new Point2D.Double(sourceLocation.x + Math.sin(angle) * length,
				sourceLocation.y + Math.cos(angle) * length);
	}

	/**
	 * @param distance
	 *            Range to target in pixels.
	 * @param sinceScanned
	 *            time since last scanned
	 * @return Maximum radar escape angle target could make since last scanned
	 */
	public static double radarsMaxEscapeAngle(double distance,
			double sinceScanned) {
		// Valid only while distance - 8*sinceScanned is at least 8; otherwise asin returns NaN. At
		// 400 px and 2 ticks, the result is about 0.042 rad.
		return Math.asin(8 / (distance - 8 * sinceScanned))
				* sinceScanned;
	}

	/*** Trig methods */

	/** sine method that accepts its arguments in degrees, not radians */
	public static double sinD(double ang) {
		return Math.sin(Math.toRadians(ang));
	}

	/** cosine method that accepts its arguments in degrees, not radians */
	public static double cosD(double ang) {
		return Math.cos(Math.toRadians(ang));
	}

	/**
	 * absoluteBearing: Answers the absolute bearing from one Point2D.Double to
	 * another.
	 */
	public static double absoluteBearing(Point2D.Double source,
			Point2D.Double target) {
		return Math.atan2(target.x - source.x, target.y - source.y);
	}

}// class
