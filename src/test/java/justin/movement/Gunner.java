/*
 * Test robot that keeps Module's tracking and movement but fires, so the ram test can reach its
 * low-energy case on purpose.
 */
package justin.movement;

import justin.Module;

import robocode.Bullet;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * This robot with a gun, for the ram test: it shoots its opponent down to 0.05 energy, then spends
 * its own on misses, until it has less than 0.2 and more than the opponent.
 */
public class Gunner extends Module {
	Bullet shot;

	public void onScannedRobot(ScannedRobotEvent e) {
		super.onScannedRobot(e);
		double aim = Utils.normalRelativeAngle(getHeadingRadians() + e.getBearingRadians() - getGunHeadingRadians());
		double left = e.getEnergy(), power = 0;
		if (left > 0.1) {
			setTurnGunRightRadians(aim);
			if (Math.abs(aim) < 0.03 && (shot == null || !shot.isActive()))
				power = left > 20 ? 3 : left > 4.05 ? Math.max(0.1, Math.min(1, (left - 4.05) / 4)) : (left - 0.05) / 4;
		} else if (getEnergy() >= 0.2) {
			setTurnGunRightRadians(Utils.normalRelativeAngle(aim + Math.PI));
			// The gun turns to face away from the opponent, and fires only once the aim is more
			// than 2 radians off, so the shot misses.
			if (Math.abs(aim) > 2)
				power = Math.max(0.1, Math.min(3, getEnergy() - 0.15));
		}
		if (power > 0 && getGunHeat() == 0)
			shot = setFireBullet(power);
	}
}
