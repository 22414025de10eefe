/*
 * Picks a destination whenever the previous move is near its planned end. It samples random
 * headings and travel lengths, drops points outside a rounded rectangle inset from the walls, and
 * scores each remaining point as evaluate (enemy distance, energy, angle and field-region
 * multipliers) times waveSurfingResults (simulated ticks near walls or enemy bullets). The
 * lowest-scoring point is kept in static nextLocation and driven to on every call of move. init
 * must run first, since it builds the field shapes, the simulator and the location history that
 * evaluate reads.
 */
package justin.movement;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

import justin.BulletInfoEnemy;
import justin.Enemy;
import justin.FixPoly;
import justin.Module;
import justin.MovSimStat;
import justin.Movement;

import robocode.util.Utils;

// Minimum risk movement: dodges bullet waves, avoids walls,
// stays away from enemy perimeters

public class Hawk extends Movement {

	static final double PI = Math.PI;
	static final double WALL_MARGIN = 30;
	static RoundRectangle2D bf;
	static Ellipse2D.Double centerSpace;
	static Polygon diamond;
	Polygon poly;
	static RoundRectangle2D InnerCenterSpace;
	static Point2D.Double bfCenter;
	static double bw, bh;
	static MovSim sim;
	static Point2D.Double nextLocation;
	static Point2D.Double lastLocation;
	static Point2D.Double oldLastLocation;
	static Point2D.Double lastMove;
	static double maxVelocity;
	static long timeForNewMove;
	public MovSimStat[] testSim;
	static MovSimStat[] saveSimResult;

	public Hawk(Module bot) {
		super(bot);
	}

	@Override
	public void init() {
		sim = new MovSim();

		bw = bot.getBattleFieldWidth();
		bh = bot.getBattleFieldHeight();
		bfCenter = new Point2D.Double(bw / 2, bh / 2);
		// Ellipse centred on the field and 90% of its size, e.g. for an 800 px wide field it
		// starts at x=40 and is 720 wide.
		centerSpace = new Ellipse2D.Double(bfCenter.x - bfCenter.x * .9,
				bfCenter.y - bfCenter.y * .9, bw * .9, bh * .9);

		// larger dangerous perimeter of the battle field center or where most
		// bots are
		diamond = new Polygon();
		diamond.addPoint((int) (bw) / 2, (int) (bh));
		diamond.addPoint((int) (bw), (int) (bh) / 2);
		diamond.addPoint((int) (bw) / 2, 0);
		diamond.addPoint(0, (int) (bh) / 2);

		// Covers the middle fifth of each axis, e.g. x 320–480 and y 240–360 on an 800x600 field.
		InnerCenterSpace = new RoundRectangle2D.Double(bw * .4, bh * .4, bw
				- bw * .8, bh - bh * .8, 30, 30);
		// Candidate points must lie inside this shape, so destinations stay at least 30 px from
		// each wall and further in the corners because of the 130 px arcs.
		bf = new RoundRectangle2D.Double(WALL_MARGIN, WALL_MARGIN, bw - WALL_MARGIN * 2, bh
				- WALL_MARGIN * 2, 130, 130);

		Point2D.Double d = new Point2D.Double(bot.getX(), bot.getY());
		// All location history starts at the spawn point, so the distance terms in evaluate have a
		// reference before any move is planned.
		lastMove = oldLastLocation = Module.myLocation = lastLocation = nextLocation = d;
		timeForNewMove = 0;

		maxVelocity = 8;

	}// init

	public void move() {

		// When nearly out of energy and the current target has even less, the bot drives straight
		// at it and skips hull building and sampling.
		if (bot.getEnergy() < .2 && bot.enemy.energy < bot.getEnergy()) {
			driveTo(bot.enemy.location);
			return;
		}

		// convex hull around the enemy positions
		ArrayList<Point> aryLst = new ArrayList<Point>();
		Point end = null;
		double smallestAngle = Double.POSITIVE_INFINITY;

		Iterator<Enemy> iterator = bot.enemies.values().iterator();
		while (iterator.hasNext()) {
			Enemy e = iterator.next();
			if (end == null)
				// This code uses a simple Quick Hull algorithm to create
				// the convex hull. We start with the first point in the
				// list.
				end = new Point((int) e.location.x, (int) e.location.y);

			Point pt = new Point((int) e.location.x, (int) e.location.y);

			aryLst.add(pt);
		}
		// The first enemy point, if any, is appended again after the loop, so it appears twice in
		// the list passed to quickHull.
		if (end != null)
			aryLst.add(end);
		FixPoly ch = new FixPoly();
		aryLst = ch.quickHull(aryLst);

		poly = new Polygon();
		for (int q = 0; q < aryLst.size(); q += 1) {
			Point p = aryLst.get(q);
			poly.addPoint(p.x, p.y);
		}

		// Replans from 4 ticks before the previous move's planned end; timeForNewMove is 0 after
		// init, so the first call always plans.
		if (bot.getTime() > (timeForNewMove - 4)) {

			double testHeading = 0;
			double leastRisk = Double.POSITIVE_INFINITY;
			double risk = 0;

			int otherBots = bot.getOthers();
			// Rounds random^others to 0 or 1, so addLast is 0 only when that power exceeds 0.5.
			// That happens half the time against one opponent and rarely against many. A value of
			// 0 switches off the "avoid where we have been" terms in evaluate.
			double addLast = 1 - Math.rint(Math.pow(Math.random(), otherBots));
			for (int i = 0; i <= 200; i++) {
				risk = 0;
				testHeading = PI * 2 * Math.random();

				// shorter moves when few opponents are left
				int minMoveTime = bot.getOthers() < 3 ? 12 : 18;

				// Travel ticks fall between minMoveTime and minMoveTime+25, capped so the straight
				// run at 8 px per tick covers at most 0.8 of the closest bot's distance, e.g. 300
				// px caps it at 30 ticks.
				int testTurns = (int) Math.min(minMoveTime + 25
						* Math.random(),
						(bot.myClosestBot.distance * .8 / 8));

				Point2D.Double estimateLocation = project(Module.myLocation,
						testHeading, testTurns * 8);

				if (!bf.contains(estimateLocation))
					continue;

				risk = evaluate(testHeading, estimateLocation, otherBots,
						addLast);

				// Wave results start at 1, so a path that touches no wall band and meets no bullet
				// leaves the risk unchanged.
				risk *= waveSurfingResults(testHeading, testTurns,
						estimateLocation);

				if (risk < leastRisk) {
					leastRisk = risk;
					nextLocation = estimateLocation;
					timeForNewMove = bot.getTime() + testTurns;
					saveSimResult = testSim;
				} // if less risk
			} // loop
			oldLastLocation = lastLocation;
			lastLocation = Module.myLocation;
			// Sets lastMove to the point as far beyond nextLocation as nextLocation is from here,
			// so evaluate also penalises continuing along the same line.
			lastMove = project(nextLocation,
					absoluteBearing(Module.myLocation, nextLocation),
					nextLocation.distance(Module.myLocation));
		}

		// go to the location with the least risk
		driveTo(nextLocation);

	}// move

	public double waveSurfingResults(double testHeading, int testTurns,
			Point2D.Double estimateLocation) {

		double damage = 1;

		// Sets the bot's pending ahead and turn toward each candidate before simulating. move's
		// final driveTo then replaces this with the chosen location.
		driveTo(estimateLocation);
		testSim = sim.futurePos(testTurns + 12, bot, maxVelocity,
				10);

		// loop to see if bullets get closer because of this move
		for (int i = 0; i < testSim.length; i++) {

			Point2D.Double simLocation = new Point2D.Double(testSim[i].x,
					testSim[i].y);

			// Every simulated tick closer than 22 px to any wall adds 1.
			if (testSim[i].x < 22 || testSim[i].y < 22
					|| testSim[i].x > bw - 22
					|| testSim[i].y > bh - 22)
				damage += 1;

			for (int xx = 0; xx < bot.enemyBullets.size(); xx++) {
				BulletInfoEnemy bullet = bot.enemyBullets.get(xx);
				double distanceTraveled = bullet.distanceTraveled + (i + 1)
						* bullet.velocity;
				Point2D.Double loc = project(bullet.fireLocation,
						bullet.heading, distanceTraveled);
				// Counts a bullet only on the tick its wave front falls in a band one velocity
				// wide, starting 18 px short of the bot's current distance from the fire point. At
				// that tick, a bullet within 36 px of the simulated position adds 0.5.
				if (distanceTraveled > Module.myLocation.distance(bullet.fireLocation)
						- 18
						&& distanceTraveled < Module.myLocation.distance(bullet.fireLocation)
								- 18 + bullet.velocity) {
					// check bullet wave with the pos at each of the sim pos
					double bulletDist = simLocation.distance(loc);
					if (bulletDist < 36)
						damage += .5;
				}
			} // bullet
		} // for sim locations
		return damage;
	}

	public double evaluate(double testHeading, Point2D.Double testLoc,
			int otherBots, double addLast) {

		double eval = 0;

		// avoid where we have just been
		eval += (addLast * (.20 / testLoc.distanceSq(lastLocation)));
		eval += (addLast * (.03 / testLoc.distanceSq(lastMove)));
		Iterator<Enemy> iterator = bot.enemies.values().iterator();
		while (iterator.hasNext()) {
			Enemy e = iterator.next();

			double grav = sqr(testLoc.distance(e.location));
			// Energy ratio clamped to [0.5, 2], so stronger enemies weigh up to twice as much.
			double health = limit(.5, e.energy / bot.getEnergy(), 2);

			// Gives PI/2 when the candidate lies straight toward the enemy and falls to 0 once the
			// angle between them reaches 90°, so points away from an enemy add nothing for it.
			double angle = PI / 2
					- limit(
							0,
							Math.abs(Utils
									.normalRelativeAngle(absoluteBearing(
											Module.myLocation, e.location)
											- absoluteBearing(Module.myLocation,
													testLoc))), PI / 2);

			// Uses 1.3 when e.name is the same reference as bot.enemy.name, otherwise 1.6. It
			// applies only inside e.cbD of that enemy.
			double currentlyAttacking = (e.name == bot.enemy.name ? 1.3 : 1.6);
			double testPerimeter = (testLoc.distance(e.location) < e.cbD ? currentlyAttacking
					: 1);
			double currentPerimeter = (Module.myLocation.distance(e.location) < e.cbD ? currentlyAttacking
					: 1.2);

			double dangerousPlace = 1;
			if (poly != null)
				// checks to see if inside the convex hull of the enemies
				dangerousPlace = (poly.contains(testLoc.x, testLoc.y) ? 1.5 : 1);

			// the middle of the field is more dangerous with more bots around
			double others = (otherBots < 5 ? 1.7 : 1.3);
			double deadCenter = (InnerCenterSpace.contains(testLoc) ? others
					: 1);
			double saferSpace = (centerSpace.contains(testLoc) ? 1 : 1.5);

			// Within 100 px the factor is (100-d)/5 clamped to [1,10], e.g. d=60 gives 8.
			double tooClose = testLoc.distance(e.location) < 100 ? limit(1,
					(100 - testLoc.distance(e.location)) / 5, 10) : 1;

			double startup = (bot.getTime() < 40 ? 10 : 1.1);

			double diamondSpace = (diamond.contains(testLoc) ? startup : 1);

			eval += angle * testPerimeter * currentPerimeter * health / grav;
			// Multipliers scale the running total, so earlier enemies' terms and the history terms
			// are compounded again for each later enemy.
			eval *= dangerousPlace;
			if (otherBots == 1)
				eval *= saferSpace;
			else
				eval = eval * deadCenter * diamondSpace;
		} // enemy

		return eval;
	}// eval

	public void onPaint(Graphics2D g) {
	}// paint

	public BulletInfoEnemy getClosestSurfableWave() {
		double closestDistance = Double.POSITIVE_INFINITY;
		BulletInfoEnemy surfWave = null;

		for (int x = 0; x < bot.enemyBullets.size(); x++) {
			BulletInfoEnemy ew = bot.enemyBullets.get(x);

			double distance = Module.myLocation.distance(ew.fireLocation)
					- ew.distanceTraveled;

			// distance > velocity skips waves that would reach the bot within a tick.
			if (distance > ew.velocity && distance < closestDistance) {
				surfWave = ew;
				closestDistance = distance;
			}
		}

		return surfWave;
	}

	public BulletInfoEnemy getClosestSurfableWaveExcept(BulletInfoEnemy wave) {

		double closestDistance = Double.POSITIVE_INFINITY;

		BulletInfoEnemy surfWave = null;

		for (int x = 0; x < bot.enemyBullets.size(); x++) {
			BulletInfoEnemy ew = bot.enemyBullets.get(x);

			double distance = Module.myLocation.distance(ew.fireLocation)
					- ew.distanceTraveled;

			// Same search as getClosestSurfableWave, but skips the passed wave by identity.
			if (distance > ew.velocity && distance < closestDistance
					&& ew != wave) {
				surfWave = ew;
				closestDistance = distance;
			}
		}

		return surfWave;
	}

	public void driveTo(Point2D.Double location) {
		Point2D.Double myLoc = new Point2D.Double(bot.getX(), bot.getY());
		double distance = myLoc.distance(location);
		double angle = absoluteBearing(myLoc, location)
				- bot.getHeadingRadians();

		double direction = 1;
		// For a target behind the bot, it drives in reverse instead, so the turn never exceeds
		// 90°.
		if (Math.cos(angle) < 0) {
			angle += PI;
			direction = -1;
		}
		bot.setAhead(distance * direction);
		bot.setTurnRightRadians(Utils.normalRelativeAngle(angle));
	}

	public static Rectangle2D makeField(double w, double h, double margin) {
		// Rectangle inset by margin on all four sides.
		return new Rectangle2D.Double(margin, margin, w - margin * 2, h
				- margin * 2);
	}

	/**
	 * absoluteBearing: Answers the absolute bearing from one Point2D.Double to
	 * another.
	 */
	public static double absoluteBearing(Point2D.Double source,
			Point2D.Double target) {
		// Arguments are atan2(dx, dy), giving bearings with 0 pointing up the y axis and
		// increasing clockwise.
		return Math.atan2(target.x - source.x, target.y - source.y);
	}

	/**
	 * project: Returns a Point2D.Double that is the specified distance away
	 * from the source Point2D.Double at the specified angle.
	 */
	public static Point2D.Double project(Point2D.Double source, double angle,
			double length) {
		// Uses sin for x and cos for y, matching the bearing convention of absoluteBearing.
		return new Point2D.Double(source.getX() + Math.sin(angle) * length,
				source.getY() + Math.cos(angle) * length);
	}

	/** squares a number */
	public static double sqr(double a) {
		return a * a;
	}

	public static double limit(double min, double value, double max) {
		return Math.max(min, Math.min(value, max));
	}
}
