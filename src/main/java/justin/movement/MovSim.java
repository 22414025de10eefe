/*
 * Predicts this robot's own positions tick by tick. futurePos copies the heading, velocity,
 * remaining distance and remaining turn from the robot. Each simulated tick then turns, picks the
 * next velocity with nextVelocity (capped by stoppingSpeed) and steps forward. It records one
 * MovSimStat per tick.
 */
package justin.movement;

import java.awt.geom.Point2D;

import justin.Module;
import justin.MovSimStat;

/**
 * Simulates the robot's own next ticks by Robocode's rules of motion, from its present state and
 * the move and turn it has just been told.
 */
public class MovSim {

	public MovSimStat[] futurePos(int ticks, Module bot, double maxVelocity,
			double maxTurnRate) {
		MovSimStat[] path = new MovSimStat[ticks];
		Point2D.Double at = new Point2D.Double(bot.getX(), bot.getY());
		double heading = bot.getHeadingRadians();
		double velocity = bot.getVelocity();
		double distance = bot.getDistanceRemaining();
		double turn = bot.getTurnRemainingRadians();

		for (int i = 0; i < ticks; i++) {
			// the body turns slower the faster it goes
			double maxTurn = Math.toRadians(maxTurnRate - 0.75 * Math.abs(velocity));
			double turned = Hawk.limit(-maxTurn, turn, maxTurn);
			heading += turned;
			// The remaining turn shrinks by what was done, so later ticks only finish it.
			turn -= turned;

			velocity = nextVelocity(velocity, distance, maxVelocity);
			// Signed: with negative velocity, a negative remaining distance moves toward zero.
			distance -= velocity;
			at = Hawk.project(at, heading, velocity);
			path[i] = new MovSimStat(at.x, at.y);
		}
		return path;
	}

	/** Speeds up by 1, brakes by 2, and slows in time to stop at the distance told. */
	static double nextVelocity(double velocity, double distance, double maxVelocity) {
		if (distance < 0)
			return -nextVelocity(-velocity, -distance, maxVelocity);
		double goal = Math.min(maxVelocity, stoppingSpeed(distance));
		// braking through zero takes part of the tick; the rest of it speeds up
		if (velocity < 0)
			return Math.min(velocity < -2 ? velocity + 2 : 1 + velocity / 2, goal);
		if (velocity < goal)
			return Math.min(velocity + 1, goal);
		return Math.max(velocity - 2, goal);
	}

	/**
	 * The highest speed from which braking by 2 a tick stops within the distance: moving v, v-2,
	 * v-4 ... over n ticks covers n*v - n*(n-1).
	 */
	static double stoppingSpeed(double distance) {
		if (distance <= 0)
			return 0;
		// n is the fewest braking ticks with n(n+1) ≥ distance. For distance 6, sqrt(25) = 5 gives
		// n = 2 and speed 6/2 + 1 = 4, which covers 4 + 2 = 6.
		double n = Math.max(1, Math.ceil((Math.sqrt(1 + 4 * distance) - 1) / 2));
		return distance / n + n - 1;
	}
}
