/*
 * Watches the WideLock radar in live battles. In melee it checks the full-speed spin while some
 * opponent is still unknown. Once all are known, it checks that the tracked opponent is alive and
 * counts sweep reversals. Against one SpinBot it checks that records are almost always fresh.
 */
package justin.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import justin.Battle;
import justin.Enemy;

import org.junit.Test;

import robocode.util.Utils;

public class WideLockTest {

	/** Job 3: a full spin until every opponent is known, then a narrowed sweep and a true lock. */
	@Test
	public void spinsUntilAllAreKnownThenLocks() throws Exception {
		// Holds the previous radar heading and the previous turn.
		final double[] radar = new double[2];
		final boolean[] spinning = new boolean[1];
		final int[] reversals = new int[1];
		Battle.run(Battle.MELEE, 2, 450, (s, m) -> {
			double turned = Utils.normalRelativeAngle(s.getRobots()[0].getRadarHeading() - radar[0]);
			if (s.getTurn() > 1 && spinning[0])
				assertEquals(Math.PI / 4, Math.abs(turned), 1e-9);
			spinning[0] = m.enemies.size() < m.getOthers();
			if (!spinning[0] && m.getOthers() > 0) {
				// also when the tracked opponent has died: it tracks one that lives
				assertTrue(m.enemies.containsKey(WideLock.lookingFor.name));
				// A change of sign in the turn counts as one sweep reversal.
				if (turned * radar[1] < 0)
					reversals[0]++;
			}
			radar[0] = s.getRobots()[0].getRadarHeading();
			radar[1] = turned;
		});
		assertTrue(reversals[0] > 20);

		final int[] seen = new int[2];
		Battle.run("justin.Module*,sample.SpinBot", 2, 450, (s, m) -> {
			for (Enemy e : m.enemies.values()) {
				seen[0]++;
				if (e.timeScanned == m.getTime())
					seen[1]++;
			}
		});
		// Over 95% of the records seen each tick must come from that tick's scan.
		assertTrue(seen[1] > 0.95 * seen[0]);
	}
}
