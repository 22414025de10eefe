/*
 * Test harness that runs real Robocode battles on one shared engine and feeds every turn to a
 * check. The static block sets up the engine once per class load. run resets the radar's static
 * target, registers a fresh Battle as listener, runs the battle to completion and rethrows the
 * first failure the check raised. onRoundStarted captures that round's live Module, and
 * onTurnEnded gathers output and calls the check.
 */
package justin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BiConsumer;

import justin.radar.WideLock;

import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleErrorEvent;
import robocode.control.events.RoundStartedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;

/**
 * A real battle in Robocode's testing mode, which hands the listener each round's robot objects: each
 * turn the check sees the snapshot and this robot, listed first, as it stands after its tick, while it
 * can act. The engine may wait 0.1 s for a tick, so that no check reads a robot still at work.
 */
public class Battle extends BattleAdaptor {
	/**
	 * justin.Module is listed first, so its snapshot is robot index 0.
	 */
	public static final String MELEE = "justin.Module*,sample.TrackFire,sample.Walls,sample.SpinBot,sample.Fire";
	static final RobocodeEngine engine;
	static {
		// Set before the engine is created, so it starts in these modes.
		System.setProperty("TESTING", "true");
		System.setProperty("NOSECURITY", "true");
		File home = new File(System.getProperty("robocode.home"));
		new File(home, "config").mkdirs();
		try (FileWriter config = new FileWriter(new File(home, "config/robocode.properties"))) {
			// A per-turn time allowance in nanoseconds (0.1 s), written before the engine reads
			// its configuration.
			config.write("robocode.cpu.constant=100000000\n");
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		engine = new RobocodeEngine(home);
	}

	/** all this robot printed, and the listener's errors */
	public final StringBuilder output = new StringBuilder();
	public int rounds;
	private final BiConsumer<ITurnSnapshot, Module> check;
	private Module bot;
	private Throwable failure;

	private Battle(BiConsumer<ITurnSnapshot, Module> check) {
		this.check = check;
	}

	public static Battle run(String robots, int rounds, long inactivity,
			BiConsumer<ITurnSnapshot, Module> check) throws Exception {
		// a battle loads the robot's classes anew; here they stay loaded, so the radar's target starts over
		Field lookingFor = WideLock.class.getDeclaredField("lookingFor");
		lookingFor.setAccessible(true);
		lookingFor.set(null, new Enemy());
		Battle b = new Battle(check);
		engine.addBattleListener(b);
		// Gun cooling rate 0.1, no sentry border, names not hidden; true makes runBattle wait
		// until the battle ends.
		engine.runBattle(new BattleSpecification(new BattlefieldSpecification(800, 600), rounds,
				inactivity, 0.1, 0, false, engine.getLocalRepository(robots)), true);
		engine.removeBattleListener(b);
		// Failures inside the listener are only stored, then reported here once the battle is over
		// and the listener removed.
		if (b.failure != null)
			throw new AssertionError(b.failure);
		return b;
	}

	public void onRoundStarted(RoundStartedEvent e) {
		rounds++;
		// Taken each round, so the check sees that round's instance.
		for (Object robot : e.getRobotObjects())
			if (robot instanceof Module)
				bot = (Module) robot;
	}

	public void onTurnEnded(TurnEndedEvent e) {
		// Index 0 is this robot, since every robot list names it first.
		IRobotSnapshot me = e.getTurnSnapshot().getRobots()[0];
		output.append(me.getOutputStreamSnapshot());
		try {
			// Only the first failure is kept; after it, and while this robot is dead, checks stop.
			if (failure == null && me.getEnergy() > 0)
				check.accept(e.getTurnSnapshot(), bot);
		} catch (Throwable t) {
			failure = t;
		}
	}

	public void onBattleError(BattleErrorEvent e) {
		output.append(e.getError());
	}
}
