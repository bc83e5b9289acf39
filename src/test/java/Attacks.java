import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Watches the enemies: "kind:state" for each attack state an enemy of that kind enters and, while
 * the hero only stands and takes it, "bullet:state" for each bullet or mine in the air.
 */
class Attacks {
    /**
     * Each kind's attack states and the Bullet states of what it throws. A bullet that hits the hero
     * in the frame it is fired is gone before it can be seen: a box or gas bomb then shows as its
     * crash or blast, a syringe (40) or rising bullets (39) only as the shot (8) or throw (9) state.
     */
    static final Map<Integer, String[]> EXPECTED = new HashMap<>();
    static {
        // Every kind that can be alive on screen needs an entry, because groupDone and assertSeen
        // look each one up.
        EXPECTED.put(26, new String[] {"26:5", "26:6"});
        EXPECTED.put(27, new String[] {"27:8"});
        EXPECTED.put(28, new String[] {"28:6"});
        EXPECTED.put(38, new String[] {"38:8", "38:9", "bullet:4", "bullet:9"});
        EXPECTED.put(29, new String[] {"29:5"});
        EXPECTED.put(30, new String[] {"30:5", "30:9", "bullet:13"});
        EXPECTED.put(35, new String[] {"35:8"});
        EXPECTED.put(36, new String[] {"36:8"});
        EXPECTED.put(37, new String[] {"37:8", "37:9", "bullet:2", "bullet:9"});
        EXPECTED.put(32, new String[] {"32:5"});
        EXPECTED.put(33, new String[] {"33:9", "bullet:12"});
        EXPECTED.put(39, new String[] {"39:6", "39:8", "39:9"});
        EXPECTED.put(40, new String[] {"40:5", "40:6", "40:8", "40:9", "bullet:6", "bullet:3"});
    }

    /**
     * These are concurrent sets because the watcher thread writes them while the test thread reads
     * them.
     */
    static final Set<String> seen = ConcurrentHashMap.newKeySet();
    static final Set<Integer> met = ConcurrentHashMap.newKeySet();
    /**
     * This is volatile so the watcher thread sees the test thread's changes.
     */
    static volatile boolean passive;

    static void watch() {
        Thread watcher = new Thread(() -> {
            while (true) {
                // Enemies are only sampled while appState is 4.
                if (Cache.enemies != null && Cache.appState == 4) {
                    for (Enemy e : Cache.enemies) {
                        if (e.isAlive) {
                            met.add((int) e.objectKind);
                            // Attack states are the range SERIAL_ATTACK to THROW, so this relies
                            // on the order of those constants.
                            if (e.objectState >= GamePlayer.SERIAL_ATTACK && e.objectState <= GamePlayer.THROW) {
                                seen.add(e.objectKind + ":" + e.objectState);
                            }
                        }
                    }
                    for (Bullet b : Cache.bullets) {
                        // Bullets are recorded only while the hero stands passive, so his own
                        // throws are not counted.
                        if (b.isAlive && passive) {
                            seen.add("bullet:" + b.objectState);
                        }
                    }
                }
                // The watcher polls every 5 ms, so a state that lasts less time can be missed.
                Phone.sleep(5);
            }
        });
        // This is a daemon because the loop never ends and must not keep the JVM alive.
        watcher.setDaemon(true);
        watcher.start();
    }

    /** True once every attack of every enemy kind on screen has been seen. */
    static boolean groupDone() {
        for (Enemy e : Cache.enemies) {
            // Only living enemies count; a beaten kind no longer holds the group back.
            if (e.isAlive && !seen.containsAll(Arrays.asList(EXPECTED.get((int) e.objectKind)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The hero stands and takes the group's attacks until all are seen, for at most the given time.
     * Kind 39 throws only from a screen edge (Ai.shoot_emAll): for it the hero waits at the right
     * edge, where it stops to attack him.
     */
    static void takeAttacks(long millis) {
        takeAttacks(millis, Attacks::groupDone);
    }

    static void takeAttacks(long millis, BooleanSupplier done) {
        passive = true;
        for (Enemy e : Cache.enemies) {
            if (e.isAlive && e.objectKind == Cache.FLASS) {
                // The hero's x is in map coordinates, so mapX is added to reach the screen's right
                // side.
                Phone.walkTo(Cache.mapX + 172, Cache.batman.y);
            }
        }
        long end = System.currentTimeMillis() + millis;
        // The wait ends when the group is gone, all attacks are seen, or time runs out; it never
        // fails by itself.
        while (Cache.enemyActiveNum > 0 && !done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (Cache.gameState == 14) {
                // On the retry panel, FIRE takes the option already selected, so a lost run goes
                // on.
                Phone.press(Phone.FIRE);
            }
            Phone.sleep(50);
        }
        // passive is cleared so that bullets thrown once the hero fights back are not recorded.
        passive = false;
    }

    static boolean present(int kind) {
        for (Enemy e : Cache.enemies) {
            if (e.isAlive && e.objectKind == kind) {
                return true;
            }
        }
        return false;
    }

    /**
     * An attack that comes only as an enemy comes in (38's mine on his first move, 39's throw from
     * the screen edge he enters by): his entrance is played again, from the last save, until it shows.
     */
    static void replayEntrance(int kind, String attack, long millis) {
        // At most 10 entrances are tried; the assert below reports any attack still missing.
        for (int entry = 0; entry < 10 && !seen.contains(attack); entry++) {
            if (entry > 0) {
                // toMainMenu needs play, gameState 3, to reach the in-game menu.
                Phone.play("the in-game menu within reach", () -> Cache.gameState == 3, 20000);
                Phone.toMainMenu();
                Phone.continueGame();
            }
            Phone.play("kind " + kind, () -> present(kind), 30000);
            takeAttacks(millis, () -> seen.contains(attack));
        }
        assertTrue(attack + " as kind " + kind + " comes in", seen.contains(attack));
    }

    /** Plays the stage to its end, taking each group's attacks before beating it. */
    static void playStage(int stage) {
        playUntil(stage, () -> false);
    }

    static void playUntil(int stage, BooleanSupplier stop) {
        long end = System.currentTimeMillis() + 300000;
        while (Cache.stageNum == stage && Cache.appState == 4 && !stop.getAsBoolean()) {
            // Each stage gets at most 5 minutes.
            assertTrue("stage " + stage + " ends", System.currentTimeMillis() < end);
            if (Cache.gameState == 1 || Cache.gameState == 14) {
                Phone.press(Phone.FIRE);
            } else if (Cache.gameState != 3) {
                Phone.sleep(20);
            } else if (Cache.enemyActiveNum == 0) {
                // With no enemies left, the hero walks right to bring on the next group.
                Phone.step(Phone.RIGHT, 300);
            } else {
                takeAttacks(40000);
                // Attacks are taken first; only then does the group have 90 s to be beaten.
                Phone.play("the group beaten", () -> Cache.enemyActiveNum == 0 || Cache.stageNum != stage, 90000);
            }
        }
    }

    /** Fails with the attacks not seen of the given kinds, or of a kind not met. */
    static void assertSeen(int... kinds) {
        Set<String> missing = new TreeSet<>();
        for (int kind : kinds) {
            if (!met.contains(kind)) {
                // A kind never met is reported by itself as well as with all its attacks.
                missing.add("kind " + kind);
            }
            missing.addAll(Arrays.asList(EXPECTED.get(kind)));
        }
        missing.removeAll(seen);
        assertTrue("not seen: " + missing, missing.isEmpty());
    }
}
