package conscience;

import robocode.AdvancedRobot;
import robocode.HitByBulletEvent;
import robocode.HitWallEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/*
 * An advanced bot that moves back and forth around the enemy, firing at it on every scan.
 * The radar spots the opponent, and the gun tracks it.
 */
public class Electron extends AdvancedRobot {
	/**
	 * Static, so the direction survives between rounds; it starts false, so the bot begins by
	 * backing up.
	 */
	static boolean moveForward;

	/**
	 * run: Electron's default behavior
	 */
	@Override
	public void run() {
		// Repeat forever, keeping the radar moving.
		while (true) {
			turnRadarRight(45);
		}
	}

	/**
	 * onScannedRobot: Process a scanned robot event.
	 */
	@Override
	public void onScannedRobot(ScannedRobotEvent e) {
		// Calculate absolute bearing to opponent
		double enemyBearing = e.getBearingRadians();
		double enemyAbsBearing = getHeadingRadians() + enemyBearing;
				
		// Half the remaining energy, capped at the maximum firepower of 3
		double firepower = Math.min(getEnergy() / 2, Rules.MAX_BULLET_POWER);

		// Turn angle for circling the enemy; falls back when the asin argument is out of range
		double turnAngle;
		// The asin argument, 2*(180/π)/distance, exceeds 1 below about 114.6 px and gives NaN;
		// e.g. at 200 px it is asin(0.573) ≈ 0.61 rad.
		turnAngle = Math.asin(2 * (180 / Math.PI) / e.getDistance()) + enemyBearing;
		if (Double.isNaN(turnAngle)) {
			// Only reached when the distance is under about 114.6 px, so this argument stays
			// within asin's range.
			turnAngle = -Math.asin(e.getDistance() / (2 * (180 / Math.PI))) - enemyBearing;
		}

		// Move the Electron around the enemy, mirroring the angle
		// depending on which side the enemy is on and the direction of travel.
		if (moveForward) {
			setAhead(20);
			if (enemyBearing > 0) {
				// Reflects the angle about the enemy bearing, so the circling direction matches
				// the side the enemy is on.
				turnAngle = enemyBearing + enemyBearing - turnAngle;
			}
			setTurnRightRadians(Utils.normalRelativeAngle(turnAngle));	
		} else {
			setBack(20);
			if (enemyBearing < 0) {
				turnAngle = enemyBearing + enemyBearing - turnAngle;
			}
			// Adding π because the bot is reversing, so its back points along the path.
			turnAngle += Math.PI;
			turnAngle = Utils.normalRelativeAngle(turnAngle);
			setTurnRightRadians(turnAngle);	
		}
		// Call to fire
		setFire(firepower);
		//turn the gun to where enemy's future position will be
		double gunTurnAngle = Utils.normalRelativeAngle(enemyAbsBearing - getGunHeadingRadians()) +
				(e.getVelocity() * Math.sin(e.getHeadingRadians() - enemyAbsBearing)) / (20 - (3 * firepower));
		// The lead divides by bullet speed, 20 - 3*firepower; e.g. firepower 3 gives 11.
		setTurnGunRightRadians(gunTurnAngle);

		// Keeps the radar locked on the enemy
		// by moving it (rather sharply) back to the enemy
		setTurnRadarRightRadians(Utils.normalRelativeAngle(enemyAbsBearing - getRadarHeadingRadians()) * 2.1);
	}
	
	public void reverseDirection() {
		if (moveForward) {
			moveForward = false;
		} else {
			moveForward = true;
		}
	}
	
	/**
	 * onHitByBullet: What to do when you're hit by a bullet
	 */
	public void onHitByBullet(HitByBulletEvent e) {
		reverseDirection();
	}
	
	/**
	 * onHitWall: What to do when you hit a wall
	 */
	public void onHitWall(HitWallEvent e) {
		reverseDirection();
	}
	
}
