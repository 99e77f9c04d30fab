/*
 * Runs one real Robocode battle before all tests and records, each turn, every robot's snapshot,
 * the power of Electron's first bullet and the top-ranked result; most tests then check these
 * shared static records. The last three tests skip the engine: they call Electron's scan handler
 * directly through a proxy peer that records setter arguments. Electron.moveForward is static, so
 * each direct test sets it first.
 */
package conscience;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.*;
import org.junit.*;
import robocode.*;
import robocode.control.*;
import robocode.control.events.*;
import robocode.control.snapshot.*;
import robocode.robotinterfaces.peer.*;

public class ElectronTest {
	/**
	 * One entry per turn; the tests read index 0 as Electron and index 1 as the duck.
	 */
	static List<IRobotSnapshot[]> turns = new ArrayList<>();
	static double firstPower;
	static BattleResults winner;

	// One round in the engine: Electron at (25,300) facing east, sample.SittingDuck at (300,300).
	@BeforeClass
	public static void battle() {
		RobocodeEngine engine = new RobocodeEngine(new File("target"));
		engine.addBattleListener(new BattleAdaptor() {
			public void onTurnEnded(TurnEndedEvent e) {
				turns.add(e.getTurnSnapshot().getRobots());
				for (IBulletSnapshot b : e.getTurnSnapshot().getBullets())
					if (b.getOwnerIndex() == 0 && firstPower == 0) firstPower = b.getPower();
			}
			public void onBattleCompleted(BattleCompletedEvent e) {
				winner = e.getSortedResults()[0];
			}
		});
		engine.runBattle(new BattleSpecification(1, new BattlefieldSpecification(800, 600),
				engine.getLocalRepository("conscience.Electron*,sample.SittingDuck")), "(25,300,90),(300,300,0)", true);
		engine.close();
	}

	@Test
	public void beatsSittingDuck() {
		assertEquals("conscience.Electron*", winner.getTeamLeaderName());
		assertEquals(1, winner.getRank());
		assertTrue(winner.getBulletDamage() > 0);
	}

	@Test
	public void radarStaysOnEnemy() {
		// The opening turns are skipped and checking stops once the duck dies.
		for (IRobotSnapshot[] r : turns.subList(3, turns.size())) {
			if (r[1].getState() == RobotState.DEAD) break;
			// atan2(dx, dy) gives a compass bearing, 0 north and clockwise, like the radar
			// heading; a duck due east gives π/2.
			double bearing = Math.atan2(r[1].getX() - r[0].getX(), r[1].getY() - r[0].getY());
			assertEquals(0, robocode.util.Utils.normalRelativeAngle(bearing - r[0].getRadarHeading()), 0.5);
		}
	}

	@Test
	public void firstBulletHasFullPower() {
		assertEquals(3, firstPower, 1e-9);
	}

	@Test
	public void firstMoveIsBackward() {
		assertTrue(turns.stream().mapToDouble(r -> r[0].getVelocity()).filter(v -> v != 0).findFirst().getAsDouble() < 0);
	}

	@Test
	public void reversesAtWallAndWhenHit() {
		int wall = 0;
		while (turns.get(wall)[0].getState() != RobotState.HIT_WALL) wall++;
		assertTrue(turns.subList(wall, turns.size()).stream().anyMatch(r -> r[0].getVelocity() > 0));
		// Cleared first so the assertion proves the handler set it; the null event means the
		// handler must not read it.
		Electron.moveForward = false;
		new Electron().onHitByBullet(null);
		assertTrue(Electron.moveForward);
	}

	// Drives onScannedRobot through a recording peer; returns the last value given to each setter.
	static Map<String, Object> scan(double energy, boolean forward, double bearing, double distance) {
		Map<String, Object> calls = new HashMap<>();
		Electron bot = new Electron();
		bot.setPeer((IBasicRobotPeer) Proxy.newProxyInstance(Electron.class.getClassLoader(),
				new Class<?>[] { IAdvancedRobotPeer.class }, (p, m, a) -> {
					// Later calls overwrite earlier ones, keeping the last argument.
					calls.put(m.getName(), a == null ? null : a[0]);
					// Only getEnergy returns the given energy; other double getters return 0.
					return m.getReturnType() != double.class ? null : m.getName().equals("getEnergy") ? energy : 0.0;
				}));
		Electron.moveForward = forward;
		bot.onScannedRobot(new ScannedRobotEvent("enemy", 100, bearing, distance, 0, 0, false));
		return calls;
	}

	@Test
	public void firepowerIsHalfTheEnergyBelowSix() {
		// Energy 4 is below six, so the expected power is 4 / 2 = 2.
		assertEquals(2.0, scan(4, true, 0, 200).get("setFire"));
	}

	@Test
	public void nearRangeTurnIsFinite() {
		assertFalse(Double.isNaN((double) scan(100, true, 0.5, 60).get("setTurnBody")));
	}

	@Test
	public void turnIsMirroredByEnemySide() {
		assertEquals(-0.1101, (double) scan(100, true, 0.5, 200).get("setTurnBody"), 1e-3);
		assertEquals(2.0315, (double) scan(100, false, -0.5, 200).get("setTurnBody"), 1e-3);
	}
}
