/*
 * End-to-end tests of Module. The first launches Robocode from the command line on the battle
 * file, then reruns those robots and a duel through Battle. It checks that the robot drives in
 * every round without printing an exception. The second watches every turn of a melee and compares
 * the robot's opponent records and target choice with the engine's snapshot.
 */
package justin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;

import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.RobotState;

public class ModuleTest {

	/** Job 1: the README's start runs the battle file; melee and one against one, every round. */
	@Test
	public void fightsEveryRoundOfTheBattleFile() throws Exception {
		String home = System.getProperty("robocode.home");
		File results = new File(home, "results.txt");
		// --add-opens opens a JDK-internal package to the classpath; exit code 0 and the robot's
		// name in the results file show the run finished.
		Process start = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"--add-opens", "java.base/sun.net.www.protocol.jar=ALL-UNNAMED", "-cp", home + "/libs/*",
				"robocode.Robocode", "-cwd", home, "-battle", "battles/justin.battle", "-nodisplay",
				"-results", results.getPath()).inheritIO().start();
		assertEquals(0, start.waitFor());
		assertTrue(new String(Files.readAllBytes(results.toPath())).contains("justin.Module*"));

		Properties file = new Properties();
		file.load(new FileReader("battles/justin.battle"));
		int rounds = Integer.parseInt(file.getProperty("robocode.battle.numRounds"));
		for (String robots : new String[] { file.getProperty("robocode.battle.selectedRobots"),
				"justin.Module*,sample.TrackFire" }) {
			final double[] path = new double[rounds];
			Battle b = Battle.run(robots, rounds, 450,
					(s, m) -> path[s.getRound()] += Math.abs(s.getRobots()[0].getVelocity()));
			assertEquals(rounds, b.rounds);
			for (double p : path)
				assertTrue(p > 400);
			// The message is the whole output, so a failure shows what was printed.
			assertFalse(b.output.toString(), b.output.toString().contains("Exception"));
		}
	}

	/** Job 2: each record as its opponent stood when scanned; the nearest is the target; the dead leave. */
	@Test
	public void tracksEveryOpponent() throws Exception {
		final Set<String> dead = new HashSet<String>();
		final int[] deaths = new int[1];
		Battle.run(Battle.MELEE, 2, 450, (s, m) -> {
			// Turn numbers restart each round, so the set of the dead is reset at a round's first
			// turn.
			if (s.getTurn() == 1)
				dead.clear();
			Enemy nearest = null;
			for (Enemy e : m.enemies.values()) {
				assertFalse(dead.contains(e.name));
				if (nearest == null || e.distance < nearest.distance)
					nearest = e;
				for (IRobotSnapshot r : s.getRobots())
					if (r.getName().equals(e.name) && e.timeScanned == m.getTime()) {
						assertEquals(r.getX(), e.location.x, 0.01);
						assertEquals(r.getY(), e.location.y, 0.01);
						assertEquals(r.getEnergy(), e.energy, 0.01);
						// cbD includes the distance to this robot, so it can never exceed it.
						assertTrue(e.cbD <= e.distance);
					}
			}
			if (nearest != null) {
				assertSame(nearest, m.myClosestBot);
				assertSame(nearest, m.enemy);
			}
			// a death this turn reaches the robot next turn
			for (IRobotSnapshot r : s.getRobots())
				if (r.getState() == RobotState.DEAD && dead.add(r.getName()))
					deaths[0]++;
		});
		// Each name counts once per round; more than two deaths show that removal was exercised.
		assertTrue(deaths[0] > 2);
	}
}
