/*
 * Robolectric tests of recordutils, the screen that loads the CPU records from the "Guinote"
 * preferences and saves them on pause. When a Play Games player is signed in, it syncs them with
 * the records server, the leaderboards and the achievements. setUp clears recordutils' static
 * fields and the sign-in, sets the leaderboards online, and makes AsyncTasks run inline. It also
 * points "Purlsql" at a port with nothing listening, so the server is unreachable unless a test
 * calls startServer. Tests store pending counts under the "Records", "RecordsP" and "RecordsS"
 * prefixes, or with a player id in front. They start the activity, idle the main looper so the
 * posted task listeners run, then check statics, preferences, server record, scores and
 * achievements.
 */
package com.selbeno.guinote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;

import java.net.ServerSocket;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import records.RecordsServer;

@RunWith(RobolectricTestRunner.class)
public class recordutilsTest {
	/**
	 * Set only by startServer; tearDown stops it so its thread and port are released.
	 */
	private RecordsServer server;

	@Before
	public void setUp() throws Exception {
		// The sync's state is static, as in one process of the app: start each test as a new process.
		recordutils.initcpu = 0;
		recordutils.leido = -1;
		recordutils.cplayer = "";
		// Starts at 3, the friends collection that the LeaderboardsClient in stubs refuses;
		// leaderboardSyncAddsPendingCountsAndInsertsThePlayer expects it to end at 0.
		recordutils.collection = 3;
		recordutils.timer3 = null;
		// The GoogleSignIn used here keeps its account in a static field, so sign-out is needed to
		// keep one test's player out of the next.
		GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
		GoogleSignIn.setDevicePlayer(null);
		LeaderboardsClient.setOffline(false);
		// AsyncTask background work then runs on the thread that calls execute, so server calls
		// have finished before the test idles the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Binding port 0 and closing the socket leaves a local port with no listener, so a request
		// to the records server is refused at once.
		try (ServerSocket closed = new ServerSocket(0)) {
			prefs().edit().putString("Purlsql", "http://127.0.0.1:" + closed.getLocalPort() + "/php/").commit();
		}
	}

	@After
	public void tearDown() {
		if (server != null) server.stop();
	}

	private void startServer() throws Exception {
		// Port 0 lets the JDK server choose a free port; port() reads back the one it got.
		server = new RecordsServer(0);
		prefs().edit().putString("Purlsql", "http://127.0.0.1:" + server.port() + "/php/").commit();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Guinote", 0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void signIn(String player) {
		GoogleSignIn.setDevicePlayer(player);
		GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).silentSignIn();
	}

	private static String id(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	private static void submit(int leaderboard, long score) {
		// Scores sent here keep the higher of old and new, as the LeaderboardsClient in stubs
		// merges with Math.max.
		Games.getLeaderboardsClient(null, GoogleSignIn.getLastSignedInAccount(null)).submitScore(id(leaderboard), score);
	}

	/** The signed-in player's score on the leaderboard, as the games service answers it. */
	private static long score(int leaderboard) {
		// Stays -1 when the load fails, since only the success listener writes it.
		long[] got = {-1};
		// The 2 and 0 are the span and collection arguments; the LeaderboardsClient in stubs reads
		// neither for this call.
		Games.getLeaderboardsClient(null, GoogleSignIn.getLastSignedInAccount(null))
				.loadCurrentPlayerLeaderboardScore(id(leaderboard), 2, 0)
				.addOnSuccessListener(data -> got[0] = data.get().getRawScore());
		// The success listener is posted to the main looper, so got[0] is set only once the looper
		// is idled.
		idle();
		return got[0];
	}

	/**
	 * The six suffixes are the pending game and hand counters; the prefix selects the shared set
	 * ("RecordsP") or a player's set ("p7RecordsP").
	 */
	private static void pending(String prefix, int games, int won, int lost, int hands, int handsWon, int handsLost) {
		prefs().edit().putInt(prefix + "_Npartidas", games).putInt(prefix + "_Pganadas", won).putInt(prefix + "_Pperdidas", lost)
				.putInt(prefix + "_Nmanos", hands).putInt(prefix + "_Mganadas", handsWon).putInt(prefix + "_Mperdidas", handsLost).commit();
	}

	/**
	 * Best and worst hand points for player and CPU, under the suffixes that the sync turns into
	 * the MejM and PerM encodings.
	 */
	private static void hands(String prefix, int bestPlayer, int bestCpu, int worstPlayer, int worstCpu) {
		prefs().edit().putInt(prefix + "_Mmanojug", bestPlayer).putInt(prefix + "_Mmanoord", bestCpu)
				.putInt(prefix + "_pmanojug", worstPlayer).putInt(prefix + "_pmanoord", worstCpu).commit();
	}

	private static ActivityController<recordutils> start() {
		// setup() runs create, start and resume; idle() then delivers the sign-in and load
		// listeners that those steps posted.
		ActivityController<recordutils> controller = Robolectric.buildActivity(recordutils.class).setup();
		idle();
		return controller;
	}

	@Test
	public void recordsAreLoadedOnStartAndSavedOnPause() {
		// No player is signed in, so the activity reads and writes the unprefixed keys.
		pending("Records", 10, 6, 4, 90, 50, 40);
		pending("RecordsP", 2, 1, 1, 20, 12, 8);
		pending("RecordsS", 3, 2, 1, 30, 16, 14);
		ActivityController<recordutils> controller = start();
		assertEquals(10, recordutils.npar);
		assertEquals(40, recordutils.manper);
		assertEquals(2, recordutils.pnpar);
		assertEquals(8, recordutils.pmanper);
		assertEquals(3, recordutils.spnpar);
		assertEquals(14, recordutils.spmanper);
		// Changing two statics and pausing shows that onPause writes them back; RecordsP's lost
		// count, untouched, keeps its stored 1.
		recordutils.npar = 11;
		recordutils.spnpar = 4;
		controller.pause();
		assertEquals(11, prefs().getInt("Records_Npartidas", 0));
		assertEquals(4, prefs().getInt("RecordsS_Npartidas", 0));
		assertEquals(1, prefs().getInt("RecordsP_Pperdidas", 0));
	}

	@Test
	public void resumeSignsInSilentlyOnceASyncHasBegun() {
		GoogleSignIn.setDevicePlayer("p6");
		// initcpu equal to numrec marks a sync as begun; the device has a player but nobody is
		// signed in, so resume has to sign in silently.
		recordutils.initcpu = recordutils.numrec;
		recordutils activity = start().get();
		assertNotNull(GoogleSignIn.getLastSignedInAccount(activity));
		assertTrue(activity.conectado);
		assertEquals("p6", recordutils.cplayer);
	}

	@Test
	public void connectLoadsThePlayersRecordsAndAsksTheServer() {
		// A different stored player makes the screen switch: it must store p7 and load the
		// p7-prefixed counts into the statics.
		prefs().edit().putString("cplayer", "another").commit();
		pending("p7Records", 15, 9, 6, 120, 70, 50);
		pending("p7RecordsP", 1, 1, 0, 10, 6, 4);
		signIn("p7");
		LeaderboardsClient.setOffline(true);
		start();
		assertEquals("p7", recordutils.cplayer);
		assertEquals("p7", prefs().getString("cplayer", ""));
		assertEquals(15, recordutils.npar);
		assertEquals(50, recordutils.manper);
		assertEquals(1, recordutils.pnpar);
		assertEquals(4, recordutils.pmanper);
		// The server can't be reached, so the leaderboards are read; offline, the reads wait for the timer.
		assertNotNull(recordutils.timer3);
		// Stops the timer so its task cannot run during later tests.
		recordutils.timer3.cancel();
	}

	@Test
	public void serverRecordReplacesTotalsAndGetsThePendingCounts() throws Exception {
		startServer();
		// Seeds p8's server record directly, as an insert would; "1" means it was stored.
		assertEquals("1", server.put(Map.of("username", "p8", "PJ_CPU", "120", "PG_CPU", "70", "PP_CPU", "50", "MJ_CPU", "900",
				"MG_CPU", "500", "MP_CPU", "400", "MejM_CPU", "160120", "PerM_CPU", "170150"), false));
		pending("RecordsS", 3, 2, 1, 30, 16, 14);
		hands("RecordsS", 150, 20, 10, 175);
		pending("RecordsP", 3, 2, 1, 30, 16, 14);
		signIn("p8");
		start();
		// 120 stored games plus the 3 pending make 123.
		assertEquals(123, recordutils.npar);
		assertEquals(160, recordutils.mejmanjug);
		// The server's best hand, 160120, beats the pending 150 to 20, which encodes as 150130, so
		// 160 and 40 stay.
		assertEquals(40, recordutils.mejmanord);
		// The pending worst hand, 10 to 175, encodes as 175165 and beats the server's 170150, so
		// it replaces it.
		assertEquals(175, recordutils.permanord);
		assertEquals(10, recordutils.permanjug);
		assertEquals("{\"PJ_CPU\":123,\"PG_CPU\":72,\"PP_CPU\":51,\"MJ_CPU\":930,\"MG_CPU\":516,\"MP_CPU\":414,"
				+ "\"MejM_CPU\":160120,\"PerM_CPU\":175165}", server.get("p8"));
		assertEquals(123, score(R.string.leaderboard_partidas_jugadas_cpu));
		assertEquals(414, score(R.string.leaderboard_manos_perdidas_cpu));
		// Both the shared and the p8-prefixed pending keys must be reset, counts to 0 and best
		// hand to -1; the -9 default proves the keys were written, not removed.
		for (String prefix : new String[] {"", "p8"}) {
			assertEquals(0, prefs().getInt(prefix + "RecordsS_Npartidas", -9));
			assertEquals(-1, prefs().getInt(prefix + "RecordsS_Mmanojug", -9));
			assertEquals(0, prefs().getInt(prefix + "RecordsP_Nmanos", -9));
		}
		Set<String> unlocked = AchievementsClient.unlocked("p8");
		// A best hand of 160 reaches the 150 achievement but not the 180 one; the 100-wins
		// achievement gets 72 steps, the new won total 70 + 2.
		assertTrue(unlocked.contains(id(R.string.achievement_ganar_mano_cpu_150_o_ms)));
		assertFalse(unlocked.contains(id(R.string.achievement_ganar_mano_cpu_180_o_ms)));
		assertTrue(unlocked.contains(id(R.string.achievement_ganar_a_la_cpu_en_partidas)));
		assertEquals(Integer.valueOf(72), AchievementsClient.steps("p8").get(id(R.string.achievement_ganar_100_partidas_cpu)));
	}

	@Test
	public void leaderboardSyncAddsPendingCountsAndInsertsThePlayer() throws Exception {
		// p9 has no server record, so the totals must come from the leaderboards plus the pending
		// counts, and the player is inserted.
		startServer();
		signIn("p9");
		int[] boards = {R.string.leaderboard_partidas_jugadas_cpu, R.string.leaderboard_partidas_ganadas_cpu,
				R.string.leaderboard_partidas_perdidas_cpu, R.string.leaderboard_manos_jugadas_cpu,
				R.string.leaderboard_manos_ganadas_cpu, R.string.leaderboard_manos_perdidas_cpu};
		// Leaderboard totals before the sync: 10 games, 6 won, 4 lost, 100 hands, 60 won, 40 lost.
		long[] before = {10, 6, 4, 100, 60, 40};
		for (int i = 0; i < boards.length; i++) submit(boards[i], before[i]);
		// Best hand is stored as (player - cpu) + player * 1000, so 130 to 20 gives 130110; worst
		// hand as (cpu - player) + cpu * 1000, so 10 to 150 gives 150140.
		submit(R.string.leaderboard_mejor_mano_cpu, (130 - 20) + 130 * 1000);
		submit(R.string.leaderboard_peor_mano_cpu, (150 - 10) + 150 * 1000);
		pending("RecordsP", 3, 2, 1, 30, 18, 12);
		// The pending best hand 140 to 30 encodes as 140110, above 130110; the worst hand 5 to 160
		// encodes as 160155, above 150140, so both replace the leaderboard values.
		hands("RecordsP", 140, 30, 5, 160);
		pending("RecordsS", 3, 2, 1, 30, 18, 12);
		start();
		// Each total is the leaderboard value plus one set of pending counts: 10 + 3 = 13, 40 + 12
		// = 52.
		long[] after = {13, 8, 5, 130, 78, 52};
		for (int i = 0; i < boards.length; i++) assertEquals(after[i], score(boards[i]));
		assertEquals((140 - 30) + 140 * 1000, score(R.string.leaderboard_mejor_mano_cpu));
		assertEquals((160 - 5) + 160 * 1000, score(R.string.leaderboard_peor_mano_cpu));
		// The reads must end on collection 0, the only one the LeaderboardsClient in stubs
		// answers.
		assertEquals(0, recordutils.collection);
		for (String prefix : new String[] {"", "p9"}) {
			assertEquals(13, prefs().getInt(prefix + "Records_Npartidas", 0));
			assertEquals(52, prefs().getInt(prefix + "Records_Mperdidas", 0));
			assertEquals(0, prefs().getInt(prefix + "RecordsP_Nmanos", -9));
			assertEquals(0, prefs().getInt(prefix + "RecordsS_Nmanos", -9));
		}
		assertEquals("{\"PJ_CPU\":13,\"PG_CPU\":8,\"PP_CPU\":5,\"MJ_CPU\":130,\"MG_CPU\":78,\"MP_CPU\":52,"
				+ "\"MejM_CPU\":140110,\"PerM_CPU\":160155}", server.get("p9"));
		Set<String> unlocked = AchievementsClient.unlocked("p9");
		assertTrue(unlocked.contains(id(R.string.achievement_ganar_mano_cpu)));
		// A best hand of 140 reaches the 120 achievement but not the 150 one.
		assertTrue(unlocked.contains(id(R.string.achievement_ganar_mano_cpu_120_o_ms)));
		assertFalse(unlocked.contains(id(R.string.achievement_ganar_mano_cpu_150_o_ms)));
		// Steps equal games won, 6 + 2 = 8.
		assertEquals(Integer.valueOf(8), AchievementsClient.steps("p9").get(id(R.string.achievement_ganar_100_partidas_cpu)));
	}

	@Test
	public void failedReadsRetryThenTheTimerReadsThePlayersScore() {
		signIn("p10");
		submit(R.string.leaderboard_partidas_jugadas_cpu, 40);
		// The leaderboard holds 40 games; with 5 pending RecordsP games the expected score is 45.
		pending("RecordsP", 5, 3, 2, 0, 0, 0);
		LeaderboardsClient.setOffline(true);
		recordutils activity = start().get();
		// Offline, every read fails, so retries run up to maxreint, initcpu stays 0 and timer3 is
		// left to try again.
		assertEquals(recordutils.maxreint, activity.reintentos);
		assertEquals(0, recordutils.initcpu);
		assertNotNull(recordutils.timer3);
		LeaderboardsClient.setOffline(false);
		// Calling run directly does what the timer firing would; idle() then delivers the reads
		// that now succeed.
		activity.myTimerTask3.run();
		idle();
		assertNull(recordutils.timer3);
		// A finished sync clears timer3 and sets initcpu to numrec.
		assertEquals(recordutils.numrec, recordutils.initcpu);
		assertEquals(45, score(R.string.leaderboard_partidas_jugadas_cpu));
	}

	@Test
	public void securityExceptionSignsThePlayerOut() {
		signIn("p11");
		// Without idling, the silent sign-in's listeners stay queued; removing the device player
		// first makes the games calls they make throw SecurityException, which must end in
		// sign-out.
		Robolectric.buildActivity(recordutils.class).create().start().resume();
		GoogleSignIn.setDevicePlayer(null);
		idle();
		assertNull(GoogleSignIn.getLastSignedInAccount(null));
	}
}
