/*
 * Tests of Hawk movement, the hull helper and the shared geometry. Most watch live battles: each
 * check reads Hawk's static fields and the robot's state after every tick. It counts the cases it
 * met in small arrays captured by the lambda, and the final assertions require each case to have
 * occurred. hullOfTheOpponents and geometry run without a battle.
 */
package justin.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import justin.Battle;
import justin.BulletInfoEnemy;
import justin.FixPoly;
import justin.Module;
import justin.MovSimStat;
import justin.radar.WideLock;

import org.junit.Test;

import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.util.Utils;

public class HawkTest {

	/** Job 4: destinations inside the rounded field, chosen 4 ticks before the move ends, driven to. */
	@Test
	public void drivesToLeastRiskDestinations() throws Exception {
		// Single-element arrays let the lambda carry values from turn to turn.
		final Object[] destination = new Object[1];
		final long[] moveEnds = new long[1];
		final int[] seen = new int[2];
		Battle.run(Battle.MELEE, 2, 450, (s, m) -> {
			assertTrue(Hawk.InnerCenterSpace.contains(Hawk.bfCenter));
			if (s.getTurn() == 1)
				moveEnds[0] = 0;
			if (m.getEnergy() < .2)
				return; // ramming, job 6
			// A different destination object marks a fresh choice. It must lie inside the field
			// and come no earlier than 4 ticks before the previous move's planned end.
			if (Hawk.nextLocation != destination[0] && destination[0] != null) {
				assertTrue(Hawk.bf.contains(Hawk.nextLocation));
				assertTrue(m.getTime() > moveEnds[0] - 4);
				seen[0]++;
			}
			destination[0] = Hawk.nextLocation;
			moveEnds[0] = Hawk.timeForNewMove;
			// straight there, in reverse when it lies behind
			double ahead = Math.cos(Hawk.absoluteBearing(Module.myLocation, Hawk.nextLocation) - m.getHeadingRadians());
			// The distance told equals the straight distance, negative when driving backwards.
			assertEquals(Module.myLocation.distance(Hawk.nextLocation) * Math.signum(ahead), m.getDistanceRemaining(), 1e-6);
			if (ahead < 0)
				seen[1]++;
		});
		// Both fresh choices and reverse driving must occur more than 100 times.
		assertTrue(seen[0] > 100 && seen[1] > 100);
	}

	/** Job 5: Robocode drives the simulated path; a path into a wall is riskier than one to the centre. */
	@Test
	public void weighsSimulatedPaths() throws Exception {
		final Object[] path = new Object[1];
		final long[] from = new long[1];
		final int[] seen = new int[3];
		Battle.run("justin.Module*,sample.SittingDuck", 2, 450, (s, m) -> {
			IRobotSnapshot me = s.getRobots()[0];
			// For the three turns after a new path appeared, compares each simulated position with
			// where Robocode actually put the robot.
			if (path[0] != null && s.getTurn() - from[0] <= 3 && s.getTurn() > from[0]) {
				// Path entry 0 is the turn after the one in which the path was recorded.
				MovSimStat p = ((MovSimStat[]) path[0])[(int) (s.getTurn() - from[0] - 1)];
				seen[0]++;
				if (Math.hypot(p.x - me.getX(), p.y - me.getY()) < 0.1)
					seen[1]++;
			}
			if (Hawk.saveSimResult != path[0]) {
				path[0] = Hawk.saveSimResult;
				from[0] = s.getTurn();
				// Only away from walls, inside the field shrunk by 100, and with no waves, so the
				// two scores compare paths alone.
				if (Hawk.makeField(800, 600, 100).contains(Module.myLocation) && m.enemyBullets.isEmpty()) {
					Hawk h = (Hawk) m.movement;
					// From the upper half it heads north, from the lower half south, toward the
					// nearer wall; 320 pixels out lies past the field edge.
					double wall = h.waveSurfingResults(me.getY() > 300 ? 0 : Math.PI, 40,
							Hawk.project(Module.myLocation, me.getY() > 300 ? 0 : Math.PI, 320));
					double centre = h.waveSurfingResults(Hawk.absoluteBearing(Module.myLocation, Hawk.bfCenter), 0, Hawk.bfCenter);
					assertTrue(wall > 5);
					// With no waves, a path straight to the centre scores exactly 1.
					assertEquals(1, centre, 0);
					h.driveTo(Hawk.nextLocation);
					seen[2]++;
				}
			}
		});
		// Over 90% of simulated positions must match within 0.1 pixel, and the risk comparison
		// must run more than five times.
		assertTrue(seen[1] > 0.9 * seen[0] && seen[2] > 5);
	}

	/** Job 6: below 0.2 energy, against a target with even less, it drives straight at it. */
	@Test
	public void ramsAWeakerTargetWhenAlmostOutOfEnergy() throws Exception {
		final double[] nearest = { Double.POSITIVE_INFINITY };
		// A large inactivity limit keeps the round going while Gunner spends energy slowly.
		Battle.run("justin.movement.Gunner*,sample.SittingDuck", 1, 100000, (s, m) -> {
			IRobotSnapshot me = s.getRobots()[0], duck = s.getRobots()[1];
			if (m.getEnergy() < 0.2) {
				// While ramming, the distance told equals the distance to the target, forward or
				// reversed.
				assertEquals(m.enemy.location.distance(Module.myLocation), Math.abs(m.getDistanceRemaining()), 1e-6);
				nearest[0] = Math.min(nearest[0], Math.hypot(me.getX() - duck.getX(), me.getY() - duck.getY()));
			}
		});
		// within a tick of touching: the two 36 px squares meet, and the crash ends the round
		assertTrue(nearest[0] < 60);
	}

	/** Job 7: the hull of the opponents, built as Hawk builds it, tells inside from outside. */
	@Test
	public void hullOfTheOpponents() {
		Point first = new Point(100, 100);
		Polygon hull = polygon(first, new Point(300, 120), new Point(200, 200), new Point(320, 400),
				new Point(90, 380), new Point(200, 110), first);
		// (200,200) lies inside, and (200,110) lies exactly on the edge from (100,100) to
		// (300,120). Collinear points are dropped and the repeated first point adds nothing,
		// leaving 4 corners.
		assertEquals(4, hull.npoints);
		assertTrue(hull.contains(200, 250) && hull.contains(110, 370));
		assertFalse(hull.contains(200, 100) || hull.contains(60, 250) || hull.contains(330, 300));
		// one or two opponents enclose nothing
		assertFalse(polygon(first, first).contains(100, 100));
		assertFalse(polygon(first, new Point(300, 120), first).contains(200, 110));
	}

	static Polygon polygon(Point... points) {
		Polygon poly = new Polygon();
		// Copied into a modifiable list, as quickHull takes an ArrayList.
		for (Point p : new FixPoly().quickHull(new ArrayList<Point>(Arrays.asList(points))))
			poly.addPoint(p.x, p.y);
		return poly;
	}

	/**
	 * Jobs 5 and 8: each wave is a bullet the opponent fired, as far out as it will be next tick, and
	 * gone once past; offered are the nearest that does not pass within a tick and the nearest besides it.
	 */
	@Test
	public void offersTheWavesOpponentsFire() throws Exception {
		final Map<Integer, double[]> fired = new HashMap<Integer, double[]>();
		final Set<BulletInfoEnemy> waves = new HashSet<BulletInfoEnemy>();
		final int[] seen = new int[3];
		Battle.run("justin.Module*,sample.TrackFire", 1, 450, (s, m) -> {
			// Records each bullet of robot 1 once, with the turn first seen, its speed and its
			// heading.
			for (IBulletSnapshot b : s.getBullets())
				if (b.getOwnerIndex() == 1 && !fired.containsKey(b.getBulletId()))
					fired.put(b.getBulletId(), new double[] { s.getTurn(), 20 - 3 * b.getPower(), b.getHeading() });
			Hawk h = (Hawk) m.movement;
			// The nearest wave Hawk offers and the nearest one other than it.
			BulletInfoEnemy first = h.getClosestSurfableWave(), second = h.getClosestSurfableWaveExcept(first);
			int surfable = 0;
			for (BulletInfoEnemy w : m.enemyBullets) {
				assertTrue(rest(w) >= 0);
				boolean matched = false;
				for (double[] f : fired.values())
					matched |= Math.abs(f[1] - w.velocity) < 1e-9
							&& Math.abs((s.getTurn() - f[0] + 2) * f[1] - w.distanceTraveled) < 1e-9
							&& Math.abs(Utils.normalRelativeAngle(f[2] - w.heading)) < 0.2;
				assertTrue(matched);
				waves.add(w);
				// Surfable means more than one tick of travel remains. Every such wave must be at
				// least as far as the first one offered and, unless it is the first, the second.
				if (rest(w) > w.velocity) {
					surfable++;
					assertTrue(rest(w) >= rest(first));
					if (w != first)
						assertTrue(rest(w) >= rest(second));
				}
			}
			// first exists exactly when some wave is surfable, and second exactly when at least
			// two are.
			assertEquals(surfable == 0, first == null);
			assertEquals(surfable < 2, second == null);
			if (second != null)
				assertNotSame(first, second);
			// Counts turns with zero, one, and two or more surfable waves; each case must occur.
			seen[Math.min(surfable, 2)]++;
		});
		// More than 20 opponent bullets, and over 90% of them, must have been seen as waves.
		assertTrue(fired.size() > 20 && waves.size() > 0.9 * fired.size());
		assertTrue(seen[0] > 0 && seen[1] > 0 && seen[2] > 0);
	}

	static double rest(BulletInfoEnemy w) {
		// How far the wave still has to go to reach this robot; negative once past.
		return Module.myLocation.distance(w.fireLocation) - w.distanceTraveled;
	}

	/** Job 9: Robocode's angles (0 north, clockwise), projection, clamps and the radar's trigonometry. */
	@Test
	public void geometry() {
		Point2D.Double o = new Point2D.Double(100, 100);
		assertEquals(Math.PI / 2, Hawk.absoluteBearing(o, new Point2D.Double(200, 100)), 1e-9);
		// With y up, (100,0) is due south of o, and due south is π.
		assertEquals(Math.PI, WideLock.absoluteBearing(o, new Point2D.Double(100, 0)), 1e-9);
		assertEquals(new Point2D.Double(100, 50), Hawk.project(o, Math.PI, 50));
		assertEquals(Hawk.project(o, 1, 70), WideLock.project(o, 1, 70));
		assertEquals(9, Hawk.sqr(-3), 0);
		// The arguments are minimum, value, maximum, in that order.
		assertEquals(2, Hawk.limit(.5, 7, 2), 0);
		assertEquals(.5, Hawk.limit(.5, 0, 2), 0);
		// A field inset 30 on every side: 800 wide becomes 740, starting at 30.
		assertEquals(new Rectangle2D.Double(30, 30, 740, 540), Hawk.makeField(800, 600, 30));
		assertEquals(.5, WideLock.sinD(30), 1e-9);
		assertEquals(.5, WideLock.cosD(60), 1e-9);
		assertEquals(2 * Math.asin(8 / 384.0), WideLock.radarsMaxEscapeAngle(400, 2), 1e-9);
	}
}
