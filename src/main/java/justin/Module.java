/*
 * Runs the robot. Each tick the loop records the position, lets the radar part scan and the
 * movement part move, then advances every tracked enemy wave before execute commits the tick. Scan
 * events update one Enemy record per name, spot shots from energy drops, recompute the nearest
 * opponent and pass the event on to the radar. Death events drop the record. The Movement and
 * Radar parts reach all this shared state through the robot reference they are built with.
 */
package justin;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import justin.movement.Hawk;
import justin.radar.WideLock;

import robocode.AdvancedRobot;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/** The robot class Robocode loads: holds the shared state and runs its parts each tick. */
public class Module extends AdvancedRobot {

	public static Point2D.Double myLocation;
	public HashMap<String, Enemy> enemies = new HashMap<String, Enemy>();
	/** the target, and the nearest opponent: blank until the first scan */
	public Enemy enemy = new Enemy();
	/**
	 * Starts as the same blank object as enemy, so both fields are non-null before any scan.
	 */
	public Enemy myClosestBot = enemy;
	public ArrayList<BulletInfoEnemy> enemyBullets = new ArrayList<BulletInfoEnemy>();
	public Movement movement = new Hawk(this);
	public Radar radar = new WideLock(this);

	public void run() {
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		setAdjustRadarForRobotTurn(true);
		movement.init();
		while (true) {
			// Refreshed at the top of each tick, before the radar and the movement use it; being
			// static, the tests read it as Module.myLocation.
			myLocation = new Point2D.Double(getX(), getY());
			radar.scan();
			movement.move();
			// every wave moves on, and leaves once it has passed this robot
			Iterator<BulletInfoEnemy> waves = enemyBullets.iterator();
			while (waves.hasNext()) {
				BulletInfoEnemy b = waves.next();
				// Each tick a wave grows by its velocity and is dropped once it exceeds this
				// robot's distance from the fire point. For example, a power 3 wave moves 11 per
				// tick; for a robot 100 away, it is removed when it reaches 110.
				if ((b.distanceTraveled += b.velocity) > myLocation.distance(b.fireLocation))
					waves.remove();
			}
			execute();
		}
	}

	public void onScannedRobot(ScannedRobotEvent e) {
		Point2D.Double me = new Point2D.Double(getX(), getY());
		Enemy en = enemies.get(e.getName());
		if (en == null) {
			en = new Enemy();
			en.name = e.getName();
			enemies.put(en.name, en);
		}
		// Absolute bearing is the heading plus the relative bearing, with 0 at north and angles
		// growing clockwise.
		double absBearing = getHeadingRadians() + e.getBearingRadians();
		Point2D.Double location = Hawk.project(me, absBearing, e.getDistance());
		if (en.location != null) {
			en.timeSinceLastScan = getTime() - en.timeScanned;
			// Averages the bearing change over the ticks between scans; normalRelativeAngle keeps
			// it within -π to π, so crossing north does not read as a full turn.
			en.deltaAbsBearing = Utils.normalRelativeAngle(absBearing - en.absBearing)
					/ en.timeSinceLastScan;
			// an energy drop in the range of bullet power is a shot
			double power = en.energy - e.getEnergy();
			// Bullet power runs from 0.1 to 3, so other energy drops are not taken as shots; the
			// old energy is only known from the second scan on.
			if (power >= 0.1 && power <= 3) {
				BulletInfoEnemy b = new BulletInfoEnemy();
				// The wave starts where the opponent stood at its previous scan and is aimed at
				// this robot's present position.
				b.fireLocation = en.location;
				b.heading = Hawk.absoluteBearing(en.location, me);
				// Bullet speed is 20 - 3·power, so power 2 gives 14; the wave begins already one
				// tick of travel out.
				b.distanceTraveled = b.velocity = 20 - 3 * power;
				enemyBullets.add(b);
			}
		}
		en.location = location;
		en.distance = e.getDistance();
		en.energy = e.getEnergy();
		en.absBearing = absBearing;
		en.timeScanned = getTime();
		// Starts at the distance to this robot, then takes the minimum over every other opponent
		// with a known location.
		en.cbD = e.getDistance();
		for (Enemy other : enemies.values())
			if (other != en && other.location != null)
				en.cbD = Math.min(en.cbD, location.distance(other.location));
		// The target is chosen from the record just updated, before the radar hears the event.
		chooseTargets();
		radar.listen(e);
	}

	public void onRobotDeath(RobotDeathEvent e) {
		// The record is removed first, so the dead robot cannot be chosen as nearest.
		enemies.remove(e.getName());
		chooseTargets();
		radar.listen(e);
	}

	/** The nearest opponent is both myClosestBot and the target; with none left both stay. */
	void chooseTargets() {
		Enemy closest = null;
		// On equal distances the first opponent met in the HashMap's iteration order wins.
		for (Enemy en : enemies.values())
			if (closest == null || en.distance < closest.distance)
				closest = en;
		if (closest != null)
			enemy = myClosestBot = closest;
	}
}
