/*
 * Keeps the player's statistics against the CPU in three groups of static counters: the totals,
 * the p-prefixed deltas that are added to leaderboard values and cleared once submitted, and the
 * sp-prefixed deltas cleared once the records server accepts an upload. All three groups are saved
 * to the "Guinote" preferences. On connection, Connected loads the player's keys and starts
 * getSQL. If the server returns a row, its totals replace the local ones and initcpu jumps to
 * numrec. Otherwise a chain of eight leaderboard steps (initcpu 0 to 7) reads each board, merges
 * it with the p deltas, submits the result and starts the next step. When loads keep failing, the
 * chain resumes on a timer through tim.
 */
package com.selbeno.guinote;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Every counter is static, so values loaded or fetched by one instance stay visible to later
 * instances in the same process. Instance fields such as conectado, sqldat, reintentos and defrec
 * start fresh with each Activity.
 */
public class recordutils extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Connected checks its permissions against signInOptions, so this field must be set before
		// the Connected call below.
		signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
		mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

		// An account kept from an earlier session connects at once. Connected sets conectado, so
		// the check in onResume skips a second run.
		if (isSignedIn())
			Connected();
	}

	/**
	 * Tries a silent sign-in only when the last account lacks the games scopes, which includes
	 * having no account at all.
	 */
	protected void signInSilently() {
		GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
		if (!GoogleSignIn.hasPermissions(
				GoogleSignIn.getLastSignedInAccount(this),
				signInOption.getScopeArray())) {

			GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
					signInOption);
			signInClient
					.silentSignIn()
					.addOnCompleteListener(this,
							new OnCompleteListener<GoogleSignInAccount>() {
								@Override
								public void onComplete(
										@NonNull Task<GoogleSignInAccount> task) {
									if (task.isSuccessful()) {
										// The completion callback can arrive after onResume has
										// already connected, so the conectado check keeps
										// Connected from running twice.
										if (isSignedIn() && !conectado) Connected();
									}
								}
							});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause clears conectado, so every resume while signed in runs Connected again. This
		// reloads the player and restarts or resumes the chain.
		if (isSignedIn()) {
			if (!conectado)
				Connected();

		}
		else {
			// A silent sign-in is tried only once the chain has started (initcpu above 0), so a
			// fresh start never triggers it from here.
			if (initcpu > 0)
			signInSilently();
		}
	}

	protected void Depuracion2(final String texto) {
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels any pending retry so it cannot fire while the Activity is paused; tim creates a
		// new timer when one is needed.
		if (timer3 != null) {
			timer3.cancel();
			timer3 = null;
		}

		// Saves locally only, because false blocks the server upload in guardrecords. Clearing
		// conectado afterwards lets onResume reconnect.
		guardrecords(false);
		conectado = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		SharedPreferences settings = getSharedPreferences("Guinote", Context.MODE_PRIVATE);
		// Runs only before the chain starts, because a reload would overwrite the merged static
		// counters with stored values.
		if (initcpu==0) cargarecords(settings,"",true);


	}

	/**
	 * Always writes the unprefixed copy; the per-player copy and the upload need a player id. The
	 * upload runs only when the chain is complete (initcpu equals numrec), compsql is true and an
	 * account is signed in. actSQL updates the row that getSQL found (sqldat), and guardSQL
	 * inserts a new row when none was found.
	 */
	public void guardrecords(boolean compsql) {
		cguardrecords("");
		if (!cplayer.equals("")) {
			cguardrecords(cplayer);
			if ((initcpu==numrec)&&(compsql) && isSignedIn()) {if (sqldat) {new actSQL().execute(cplayer);} else  {new guardSQL().execute(cplayer);} }
		}
	}


	/**
	 * Writes all thirty counters under keys prefixed by jug, so "" and each player id keep
	 * independent sets. commit writes synchronously, so the values are on disk before the method
	 * returns.
	 */
	public void cguardrecords(String jug) {
		SharedPreferences settings = getSharedPreferences("Guinote", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(jug+"Records_Npartidas", npar);
		editor.putInt(jug+"Records_Pganadas", pargan);
		editor.putInt(jug+"Records_Pperdidas", parper);
		editor.putInt(jug+"Records_Nmanos", nman);
		editor.putInt(jug+"Records_Mganadas", mangan);
		editor.putInt(jug+"Records_Mperdidas", manper);
		editor.putInt(jug+"Records_Mmanoord", mejmanord);
		editor.putInt(jug+"Records_Mmanojug", mejmanjug);
		editor.putInt(jug+"Records_pmanojug", permanjug);
		editor.putInt(jug+"Records_pmanoord", permanord);

		editor.putInt(jug+"RecordsP_Npartidas", pnpar);
		editor.putInt(jug+"RecordsP_Pganadas", ppargan);
		editor.putInt(jug+"RecordsP_Pperdidas", pparper);
		editor.putInt(jug+"RecordsP_Nmanos", pnman);
		editor.putInt(jug+"RecordsP_Mganadas", pmangan);
		editor.putInt(jug+"RecordsP_Mperdidas", pmanper);
		editor.putInt(jug+"RecordsP_Mmanoord", pmejmanord);
		editor.putInt(jug+"RecordsP_Mmanojug", pmejmanjug);
		editor.putInt(jug+"RecordsP_pmanojug", ppermanjug);
		editor.putInt(jug+"RecordsP_pmanoord", ppermanord);

		editor.putInt(jug+"RecordsS_Npartidas", spnpar);
		editor.putInt(jug+"RecordsS_Pganadas", sppargan);
		editor.putInt(jug+"RecordsS_Pperdidas", spparper);
		editor.putInt(jug+"RecordsS_Nmanos", spnman);
		editor.putInt(jug+"RecordsS_Mganadas", spmangan);
		editor.putInt(jug+"RecordsS_Mperdidas", spmanper);
		editor.putInt(jug+"RecordsS_Mmanoord", spmejmanord);
		editor.putInt(jug+"RecordsS_Mmanojug", spmejmanjug);
		editor.putInt(jug+"RecordsS_pmanojug", sppermanjug);
		editor.putInt(jug+"RecordsS_pmanoord", sppermanord);

		editor.commit();
	}


	/**
	 * Loads the totals for prefix jug, using defrec for counts and the pairs -1/500 for
	 * mejmanjug/mejmanord and 500/-1 for permanjug/permanord. Elsewhere in the code these pairs
	 * mean that no hand is recorded.
	 */
	public void cargarecords(SharedPreferences settings, String jug, boolean update) {
		npar = settings.getInt(jug+"Records_Npartidas", defrec);
		nman = settings.getInt(jug+"Records_Nmanos", defrec);
		pargan = settings.getInt(jug+"Records_Pganadas", defrec);
		parper = settings.getInt(jug+"Records_Pperdidas", defrec);
		mangan = settings.getInt(jug+"Records_Mganadas", defrec);
		manper = settings.getInt(jug+"Records_Mperdidas", defrec);
		mejmanjug = settings.getInt(jug+"Records_Mmanojug", -1);
		mejmanord = settings.getInt(jug+"Records_Mmanoord", 500);
		permanjug = settings.getInt(jug+"Records_pmanojug", 500);
		permanord =  settings.getInt(jug+"Records_pmanoord", -1);

		// cp is the id that Connected last stored. Connected calls this method before storing the
		// new id, so cp still holds the previous player.
		String cp = settings.getString("cplayer","");

		// Examples: jug "" always loads the p and sp sets; jug "A" with cp "B" loads them; jug "A"
		// with cp "A" or cp "" skips them, which keeps the values already in memory.
		if ((jug.equals(""))||((!jug.equals(cp))&&(!cp.equals("")))) {
			Depuracion2("CargaP:"+jug+"/"+cp + " "+ jug.equals("") );

			// A p value that was never stored defaults to the total just read, so a first load
			// makes each pending delta equal to its whole total.
			pnpar = settings.getInt(jug+"RecordsP_Npartidas", npar);
			pnman = settings.getInt(jug+"RecordsP_Nmanos", nman);
			ppargan = settings.getInt(jug+"RecordsP_Pganadas", pargan);
			pparper = settings.getInt(jug+"RecordsP_Pperdidas", parper);
			pmangan = settings.getInt(jug+"RecordsP_Mganadas", mangan);
			pmanper = settings.getInt(jug+"RecordsP_Mperdidas", manper);
			pmejmanjug = settings.getInt(jug+"RecordsP_Mmanojug", mejmanjug);
			pmejmanord = settings.getInt(jug+"RecordsP_Mmanoord", mejmanord);
			ppermanjug = settings.getInt(jug+"RecordsP_pmanojug", permanjug);
			ppermanord =  settings.getInt(jug+"RecordsP_pmanoord", permanord);

			// The sp values default to defrec or to the no-hand pairs, so nothing is pending for
			// the server until a value is stored.
			spnpar = settings.getInt(jug+"RecordsS_Npartidas", defrec);
			spnman = settings.getInt(jug+"RecordsS_Nmanos", defrec);
			sppargan = settings.getInt(jug+"RecordsS_Pganadas", defrec);
			spparper = settings.getInt(jug+"RecordsS_Pperdidas", defrec);
			spmangan = settings.getInt(jug+"RecordsS_Mganadas", defrec);
			spmanper = settings.getInt(jug+"RecordsS_Mperdidas", defrec);
			spmejmanjug = settings.getInt(jug+"RecordsS_Mmanojug", -1);
			spmejmanord = settings.getInt(jug+"RecordsS_Mmanoord", 500);
			sppermanjug = settings.getInt(jug+"RecordsS_pmanojug", 500);
			sppermanord =  settings.getInt(jug+"RecordsS_pmanoord", -1);

		}
		// For a player other than the stored one, and only while the chain is incomplete, update
		// lets actualizacpu run. The leido==-1 branch of actualizacpu passes false so it cannot
		// call itself again.
		if ((!jug.equals(""))&&(!jug.equals(cp))&&initcpu!=numrec)
			if (update) actualizacpu();

	}

	// The records server's address, a setting under "Purlsql" in the Guinote preferences.
	URL urlsql(String php) throws MalformedURLException {
		// The php name is appended directly to the stored base, so the stored value must end with
		// the path separator.
		return new URL(getSharedPreferences("Guinote", Context.MODE_PRIVATE).getString("Purlsql", "https://records.example/php/") + php);
	}

	protected boolean isSignedIn() {
		// Checks only that some account exists, not its scopes. The Games calls that follow can
		// still throw SecurityException, which the steps catch.
		return GoogleSignIn.getLastSignedInAccount(this) != null;
	}

	/**
	 * Sums of the pending deltas for games (ppcpu) and for hands (pmcpu), set in Connected when
	 * the chain starts. A step submits its board only when the matching sum is positive.
	 */
	static int ppcpu;
	static int pmcpu;

	/**
	 * Runs on every connection. cplayer is reset here and filled later by the getCurrentPlayer
	 * callback, so code that runs right after this method still sees an empty id.
	 */
	public void Connected() {
		SharedPreferences settings = getSharedPreferences(
				"Guinote", Context.MODE_PRIVATE);
		if (initcpu==0) cargarecords(settings,"",true);
		conectado=true;
		// Clearing sqldat lets a fresh getSQL apply server data again after a reconnection.
		sqldat = false;

		GamesClient gamesClient = Games.getGamesClient(this, GoogleSignIn.getLastSignedInAccount(this));
		gamesClient.setViewForPopups(findViewById(android.R.id.content));
		gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		cplayer = "";
		GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
		if (GoogleSignIn.hasPermissions(
				signInAccount,
				signInOptions.getScopeArray())) {
			Games.getPlayersClient(this, signInAccount).getCurrentPlayer()
					.addOnSuccessListener(
							new OnSuccessListener<Player>() {
								@Override
								public void onSuccess(Player player) {
									cplayer = player.getPlayerId();
									// The player's records are loaded and the server is queried
									// only before the chain starts or after it completes. A
									// callback that arrives mid-chain leaves the counters alone.
									if ((initcpu)==0||(initcpu)==numrec) {
										cargarecords(settings, cplayer,true);
										// The id is stored after cargarecords so that cargarecords
										// can still compare against the previous player.
										SharedPreferences.Editor editor = settings.edit();
										editor.putString("cplayer",cplayer);
										editor.commit();
										// The Activity is passed as the context for the
										// achievement calls that getSQL makes off the main thread.
										new getSQL(recordutils.this).execute(cplayer);
									}
								}
							});
		}

		// Resets the chain state at step 0. leido returns to -1 so the first board that has a
		// score sets it again.
		if (initcpu==0) {
			initcpu=0;
			initonl=0;
			leido=-1;

			// A negative pnpar is left out of the sum. Example: pnpar 0, ppargan 2 and pparper 1
			// give ppcpu 3, so the game boards will submit.
			if (pnpar>0)
				ppcpu = pnpar + ppargan + pparper;
			else
				ppcpu =  ppargan + pparper;

			if (pnman>0)
				pmcpu = pnman + pmangan + pmanper;
			else
				pmcpu =  pmangan + pmanper;

			reintentos=0;
		}
		else recactl();
	}

	/**
	 * Stays -1 until a board returns a score, then holds the step index (initcpu) at which that
	 * first happened. actualizacpu sets it to 0 when it reruns the chain.
	 */
	static int leido = -1;

	/**
	 * Attempts allowed per step before the chain hands over to tim.
	 */
	public static int maxreint = 3;
	static int minrec = 6;
	/**
	 * The chain has steps 0 to 7, so initcpu reaching numrec (8) marks it complete. actualizacpu
	 * also acts at minrec (6), the value initcpu takes after step 5.
	 */
	static int numrec = 8;
	static int onumrec = 6;
	/**
	 * Index of the current leaderboard step. It is set to numrec either when the last step
	 * finishes or when getSQL applies a server row.
	 */
	static int initcpu = 0;
	int defrec = 0;
	int initonl = 0;
	static int pargan = 0;
	static int parper = 0;
	static int mangan = 0;
	static int manper = 0;
	static String cplayer = "";
	static int anpar = 0;
	boolean online = false;
	int punpartgana = 2;
	static int npar = 0, nman = 0;
	static int permanord;
	static int mejmanjug, permanjug;
	static int mejmanord;
	int puncotosgana = 2;
	static int anman = 0;
	/**
	 * Passed as the collection argument of every list query. A failure whose message starts with
	 * the first checked code sets it to 0, and because it is static it stays 0 for later loads.
	 */
	static int collection = 3;
	static InterstitialAd interstitial;
	static InterstitialAd interstitial4;


	boolean conectado = false;

	private GoogleSignInClient mGoogleSignInClient;

	GoogleSignInOptions signInOptions;




	/**
	 * Resets only the attempt counter.
	 */
	public void actualizaonl() {
		reintentos=0;
	}

	/**
	 * Called after every step and after getSQL. It acts only at the end of the chain (without
	 * server data) or at minrec, and in both cases it starts by resetting the attempt counter.
	 */
	public void actualizacpu() {
		reintentos=0;
		if ((initcpu==numrec)&&(!sqldat)) {
			Depuracion2("init10:"+leido);
			// leido above 0 means the first board score came at a later step, so the earlier steps
			// ran as if no data existed. The whole chain therefore reruns from step 0 with leido
			// at 0, so every step now merges from its p value.
			if (leido>0) {
				initcpu=0;
				initonl=0;
				reintentos=0;
				leido=0;
				// A SecurityException from the Games client signs the account out instead of
				// continuing.
				try {lPJ_CPU();} catch (SecurityException exc) {desconectabotones();return;}
			}
			else
				if (leido==0) {
					// Data was read from the first step (or this is the second pass): submit the
					// remaining deltas, then save with upload allowed.
					actpend();
					guardrecords(true);
				}
				else if (leido==-1) {
					SharedPreferences settings = getSharedPreferences(
							"Guinote", Context.MODE_PRIVATE);
					// No board returned any data. The player's stored values are reloaded, and
					// update is false so this call does not come back here.
					cargarecords(settings,cplayer,false);

				}
		}
		else
		if ((initcpu==minrec)&&(leido == 0)) {
			// Recomputes the game totals from wins plus losses. Example: anpar 100, pargan 45 and
			// parper 60 give pnpar 5 and npar 105.
			pnpar = pargan + parper - anpar;
			npar = pargan + parper;
			pnman = mangan + manper - anman;
			nman = mangan + manper;
			// Unlocks this achievement once the player has more wins than losses and at least 100
			// games in total.
			if (((pargan)>(parper)) && (npar>=100) && (isSignedIn())) 	Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_a_la_cpu_en_partidas));
			actpend();
			guardrecords(false);


		}
	}

	/**
	 * For each board with a positive delta, submits the current total (not the delta) and clears
	 * the delta. submitScore has no completion callback here, so a delta is cleared as soon as the
	 * call is made.
	 */
	protected void actpend() {
		if (isSignedIn()) {
			if (pnpar>0) {
				Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_jugadas_cpu), npar);
				pnpar=0;
			}
			if (ppargan>0) {
				Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas_cpu), pargan);
				ppargan=0;
			}
			if (pparper>0) {
				Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas_cpu), parper);
				pparper=0;
			}
			if (pnman>0) {
				Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_manos_jugadas_cpu), nman);
				pnman=0;
			}
			if (pmangan>0) {
				Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_manos_ganadas_cpu), mangan);
				pmangan=0;
			}
			if (pmanper>0) {
				Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_manos_perdidas_cpu), manper);
				pmanper=0;
			}
			// Skips the no-hand pair. Example of packing: pmejmanjug 130 and pmejmanord 32 give 98
			// + 130000 = 130098.
			if ((pmejmanjug!=-1)&&(pmejmanord!=500)) {
				Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_mano_cpu),(pmejmanjug - pmejmanord) +pmejmanjug*1000);
				pmejmanjug=-1;pmejmanord=500;
			}
			if ((ppermanjug!=500)&&(ppermanord!=-1)) {
				// The order is reversed for this pair. Example: ppermanord 110 and ppermanjug 40
				// give 70 + 110000 = 110070.
				Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_mano_cpu),(ppermanord-ppermanjug) +ppermanord*1000);
				ppermanjug=500;ppermanord=-1;
			}
		}
	}

	static int spnpar;
	static int sppargan;
	static int spparper;
	static int spnman;
	static int spmangan;
	static int spmanper;
	static int spmejmanjug;
	static int spmejmanord;
	static int sppermanjug;
	static int sppermanord;

	static int pnpar;
	static int ppargan;
	static int pparper;
	static int pnman;
	static int pmangan;
	static int pmanper;
	static int pmejmanjug;
	static int pmejmanord;
	static int ppermanjug;
	static int ppermanord;

	/**
	 * Set once getSQL applies a server row. It chooses actSQL over guardSQL, stops getSQL from
	 * applying a row twice and bypasses the end-of-chain branch of actualizacpu.
	 */
	boolean sqldat = false;

	/**
	 * Adds the sp deltas to the totals, so the server row ends up carrying any play that was not
	 * yet uploaded. The sp values stay set until actSQL gets "1" back.
	 */
	protected void actpendSQL() {
		boolean pendsql = false;
		if (spnpar>0) {
			npar += spnpar;
			pendsql = true;
		}

		if (sppargan>0) {
			pargan += sppargan;
			pendsql = true;
		}
		if (spparper>0) {
			parper += spparper;
			pendsql = true;
		}
		if (spnman>0) {
			nman += spnman;
			pendsql = true;
		}
		if (spmangan>0) {
			mangan += spmangan;
			pendsql = true;
		}
		if (spmanper>0) {
			manper += spmanper;
			pendsql = true;
		}
		if ((spmejmanjug!=-1)&&(spmejmanord!=500)) {
			// Replaced when the sp hand has more points, or the same points with a lower
			// mejmanord. Example: total 130/40 and sp 130/32 become 130/32.
			if ((spmejmanjug > mejmanjug)||((spmejmanjug ==mejmanjug)&&(spmejmanord<mejmanord))) {
				mejmanjug = spmejmanjug;
				mejmanord = spmejmanord;
				pendsql = true;
			}
		}
		if ((sppermanjug!=500)&&(sppermanord!=-1)) {
			// Replaced when sppermanord is higher, or equal with a lower sppermanjug.
			if ((sppermanord>permanord)||((sppermanord==permanord)&&(sppermanjug<permanjug))) {
				permanjug = sppermanjug;
				permanord = sppermanord;
				pendsql = true;
			}
		}

		// Uploads only if a value changed, so an empty merge sends nothing.
		if (pendsql) {new actSQL().execute(cplayer);}

	}
	/**
	 * Called whenever a Games call throws SecurityException. It signs out only when an account is
	 * present.
	 */
	protected void desconectabotones() {
		if (isSignedIn()) signOut();
	}
	protected void signOut() {
		GoogleSignInClient signInClient = GoogleSignIn.getClient(this,GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);  signInClient.signOut().addOnCompleteListener(this,new OnCompleteListener<Void>() { @Override public void onComplete(@NonNull Task<Void> task) { }});
	}

	/**
	 * Step 0. It loads one entry centred on the player (arguments 2 and collection, forced reload)
	 * and passes it to processResultPJ_CPU with listed true. On failure, the first checked code
	 * retries without counting an attempt. Otherwise reintentos counts up. The second checked code
	 * on the last attempt processes the step as having no board value, but only while npar still
	 * equals defrec. Any other failure retries while attempts remain, then goes to tim.
	 */
	private void lPJ_CPU() {
		Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
				.loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_jugadas_cpu), 2, collection, 1, true)
				.addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() { @Override public void onSuccess( final AnnotatedData<LeaderboardsClient.LeaderboardScores> data) {processResultPJ_CPU(data,null,true,false);} })
				.addOnFailureListener(new OnFailureListener() { @Override public void onFailure(@NonNull Exception e) {if (e.getMessage().startsWith(Integer.toString(26703))) { Depuracion2("no_friends:"+initcpu); collection=0; if (isSignedIn()) lPJ_CPU(); } else {reintentos++;  if ((e.getMessage().startsWith(Integer.toString(26504))) && (reintentos==maxreint)) {Depuracion2("no_data:"+isSignedIn());if (isSignedIn()) { if (npar==defrec) processResultPJ_CPU(null,null,false,false);}} else if ((isSignedIn()) && (reintentos < maxreint)) lPJ_CPU(); else tim();}} });
	}

	/**
	 * Asks for the player's own entry instead of a centred list. It is used when the list's first
	 * entry belongs to someone else, and by the timer. A null result counts as a failed attempt.
	 */
	private void iPJ_CPU() {
		Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
				.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_jugadas_cpu), 2,0)
				.addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
					@Override public void onSuccess(AnnotatedData<LeaderboardScore> data) {if(data!=null)processResultPJ_CPU(null,data,false,true); else {reintentos++; if ((isSignedIn())&&(reintentos < maxreint)) iPJ_CPU(); else tim();} }})
				.addOnFailureListener(new OnFailureListener() {@Override  public void onFailure(@NonNull Exception e) { reintentos++; if ((isSignedIn())&&(reintentos < maxreint)) iPJ_CPU(); else	tim();
					}});
	}

	/**
	 * Handles step 0. The initcpu guard turns late callbacks from an earlier pass into no-ops,
	 * apart from releasing the buffer. listed marks data from the list query, and bestr marks data
	 * from the own-entry query.
	 */
	private void processResultPJ_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> dpjc, AnnotatedData<LeaderboardScore> dpjc2, boolean listed, boolean bestr) {

		try {
			if (initcpu==0) {
				// A null list result is retried with the same query kind, or handed to tim once
				// the attempts run out.
				if ((dpjc==null)&&(listed)) {
					if (bestr) {reintentos++; if ((isSignedIn())&&((reintentos < maxreint)||(online))) iPJ_CPU(); else tim();}
					else {reintentos++; if ((isSignedIn())&&((reintentos < maxreint)||(online))) lPJ_CPU(); else tim();}
				}
				else {
					anpar=0;
					if (listed)
					{if (dpjc.get().getScores().getCount()>0) {
						// When the top entry is another player's, the step is redone with the
						// own-entry query. The buffer is released here and the method returns,
						// which skips the release at the end.
						if (!(dpjc.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)))  {dpjc.get().release();if (isSignedIn()) iPJ_CPU(); return;}
						anpar = (int)dpjc.get().getScores().get(0).getRawScore();
						if (leido==-1) leido = initcpu;
					}
					}
					else
					if (bestr) {
						if (dpjc2.get()!=null)   anpar = (int)dpjc2.get().getRawScore();
						if (leido==-1) leido = initcpu;
					}
					// Example: a board value of 50 with pnpar 3 gives npar 53. The delta is then
					// submitted and cleared, and anpar becomes 53.
					npar = anpar + pnpar;
					// Submits only when games are pending and either a board score was read at
					// some point or the board had nothing (npar equals pnpar).
					if ((ppcpu>0) && ((leido !=-1)||(npar == pnpar)) && (isSignedIn())) {
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_jugadas_cpu), npar);
						// anpar keeps the submitted total, which actualizacpu subtracts later at
						// minrec.
						if (npar>anpar) anpar=npar;
						if (pnpar>0) {pnpar=0;guardrecords(false); }
					}

					// initcpu is advanced before actualizacpu so that it sees the new step. The
					// next load starts only after that.
					initcpu++;
					actualizacpu();
					if (isSignedIn()) lPG_CPU();
				}
			}
			// Releases the list buffer for every path that did not return early, including the
			// path where the guard failed.
			if ((listed)&&(dpjc!=null)) dpjc.get().release();

		} catch (SecurityException exc) {
			desconectabotones();
			return;
		}

	}


	private void lPG_CPU() {
		Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
				.loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_ganadas_cpu), 2, collection, 1, true)
				.addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() { @Override public void onSuccess( final AnnotatedData<LeaderboardsClient.LeaderboardScores> data) {processResultPG_CPU(data,null,true,false);} })
				.addOnFailureListener(new OnFailureListener() { @Override public void onFailure(@NonNull Exception e) {if (e.getMessage().startsWith(Integer.toString(26703))) { Depuracion2("no_friends:"+initcpu); collection=0; if (isSignedIn()) lPG_CPU(); } else {reintentos++;  if ((e.getMessage().startsWith(Integer.toString(26504))) && (reintentos==maxreint)) {Depuracion2("no_data:"+isSignedIn());if (isSignedIn()) { if (pargan==defrec) processResultPG_CPU(null,null,false,false);}} else if ((isSignedIn()) && (reintentos < maxreint)) lPG_CPU(); else tim();}} });
	}

	private void iPG_CPU() {
		Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
				.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_ganadas_cpu), 2,0)
				.addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
					@Override public void onSuccess(AnnotatedData<LeaderboardScore> data) {if(data!=null)processResultPG_CPU(null,data,false,true); else {reintentos++; if ((isSignedIn())&&(reintentos < maxreint)) iPG_CPU(); else tim();} }})
				.addOnFailureListener(new OnFailureListener() {@Override  public void onFailure(@NonNull Exception e) { reintentos++; if ((isSignedIn())&&(reintentos < maxreint)) iPG_CPU(); else	tim();
					}});
	}

	/**
	 * Step 1, wins. It works like step 0, but the board value is added to ppargan directly. When
	 * leido is already set, pargan first drops back to the pending value, so a board with no entry
	 * leaves pargan equal to ppargan.
	 */
	private void processResultPG_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> dpgc, AnnotatedData<LeaderboardScore> dpgc2, boolean listed, boolean bestr) {

		try {
			if (initcpu==1) {
				if ((dpgc==null)&&(listed)) {
					if (bestr) {reintentos++; if ((isSignedIn())&&((reintentos < maxreint) ||(online))) iPG_CPU(); else tim();}
					else {reintentos++; if ((isSignedIn())&&((reintentos < maxreint) ||(online))) lPG_CPU(); else tim();}
				}
				else {
					{
						int pargan2=pargan;
						if (leido!=-1) pargan = ppargan;
						if (listed)
						{if (dpgc.get().getScores().getCount()>0) {
							// The saved total is restored before switching to the own-entry query,
							// so that query starts from the same state.
							if (!(dpgc.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)))  {pargan=pargan2;dpgc.get().release();if (isSignedIn()) iPG_CPU(); return;}
							// Example: ppargan 2 with a board value of 40 gives pargan 42, which
							// is submitted. ppargan is then cleared and the counters saved.
							pargan = (int)(ppargan + dpgc.get().getScores().get(0).getRawScore());
							if (leido==-1) leido = initcpu;
						}
						}
						else if (bestr) {
							if (dpgc2.get()!=null)   pargan = (int)(ppargan + dpgc2.get().getRawScore());
							if (leido==-1) leido = initcpu;
						}
					}
					if ((ppcpu>0) && ((leido !=-1)||(pargan == ppargan)) && (isSignedIn()) ) {
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas_cpu), pargan);
						if (ppargan>0) {ppargan=0;guardrecords(false);}
					}
					initcpu++;
					actualizacpu();
					// Sets the achievement's step count to the whole win total, so repeated calls
					// with the same total change nothing.
					if ((pargan>0)&& (isSignedIn()) && (leido!=-1))	Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_cpu), pargan);
					if (isSignedIn()) lPP_CPU();
				}

			}
			if ((listed)&&(dpgc!=null)) dpgc.get().release();

		} catch (SecurityException exc) {
			desconectabotones();
			return;
		}

	}



	private void lPP_CPU() {
		Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
				.loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_perdidas_cpu), 2, collection, 1, true)
				.addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() { @Override public void onSuccess( final AnnotatedData<LeaderboardsClient.LeaderboardScores> data) {processResultPP_CPU(data,null,true,false);} })
				.addOnFailureListener(new OnFailureListener() { @Override public void onFailure(@NonNull Exception e) {if (e.getMessage().startsWith(Integer.toString(26703))) { Depuracion2("no_friends:"+initcpu); collection=0; if (isSignedIn()) lPP_CPU(); } else {reintentos++;  if ((e.getMessage().startsWith(Integer.toString(26504))) && (reintentos==maxreint)) {Depuracion2("no_data:"+isSignedIn());if (isSignedIn()) { if (parper==defrec) processResultPP_CPU(null,null,false,false);}} else if ((isSignedIn()) && (reintentos < maxreint)) lPP_CPU(); else tim();}} });
	}


	private void iPP_CPU() {
		Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
				.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_perdidas_cpu), 2,0)
				.addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
					@Override public void onSuccess(AnnotatedData<LeaderboardScore> data) {if(data!=null)processResultPP_CPU(null,data,false,true); else {reintentos++; if ((isSignedIn()) && (reintentos < maxreint)) iPP_CPU(); else tim();} }})
				.addOnFailureListener(new OnFailureListener() {@Override  public void onFailure(@NonNull Exception e) { reintentos++; if ((isSignedIn()) && (reintentos < maxreint)) iPP_CPU(); else	tim();
					}});
	}

	/**
	 * Step 2, losses. It follows the same pattern as step 1, using parper and pparper with the
	 * games sum ppcpu as the gate.
	 */
	private void processResultPP_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> dppc, AnnotatedData<LeaderboardScore> dppc2, boolean listed,boolean bestr) {
		try {
			if (initcpu==2) {
				if ((dppc==null)&&(listed)) {
					if (bestr) {reintentos++; if ((isSignedIn())&&((reintentos < maxreint) ||(online))) iPP_CPU(); else tim();}
					else {reintentos++; if ((isSignedIn())&&((reintentos < maxreint) ||(online))) lPP_CPU(); else tim();}
				}
				else {
					{
						int parper2=parper;
						if (leido!=-1) parper = pparper;

						if (listed)
						{if (dppc.get().getScores().getCount()>0) {
							// On a mismatch the saved parper is restored before the own-entry
							// query runs.
							if (!(dppc.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)))  {parper=parper2;dppc.get().release();if (isSignedIn()) iPP_CPU(); return;}
							parper = (int)(pparper + dppc.get().getScores().get(0).getRawScore());
							if (leido==-1) leido = initcpu;
						}
						}
						else if (bestr) {
							if (dppc2.get()!=null)    parper = (int)(pparper + dppc2.get().getRawScore());
							if (leido==-1) leido = initcpu;
						}

					}
					// Example: pparper 1 with a board value of 20 gives parper 21, which is
					// submitted. pparper is then cleared and the counters saved.
					if ((ppcpu>0)&&((leido !=-1)||(parper == pparper)) && (isSignedIn())) {
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas_cpu), parper);
						if (pparper>0) {pparper=0;guardrecords(false); }
					}
					initcpu++;
					actualizacpu();
					if (isSignedIn()) lMJ_CPU();
				}
			}

			if ((listed)&&(dppc!=null)) dppc.get().release();

		} catch (SecurityException exc) {
			desconectabotones();
			return;
		}

	}





	private void lMJ_CPU() {
		Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
				.loadPlayerCenteredScores(getString(R.string.leaderboard_manos_jugadas_cpu), 2, collection, 1, true)
				.addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() { @Override public void onSuccess( final AnnotatedData<LeaderboardsClient.LeaderboardScores> data) {processResultMJ_CPU(data,null,true,false);} })
				.addOnFailureListener(new OnFailureListener() {@Override  public void onFailure(@NonNull Exception e) {if (e.getMessage().startsWith(Integer.toString(26703))) { Depuracion2("no_friends:"+initcpu); collection=0; if (isSignedIn()) lMJ_CPU(); } else {reintentos++;  if ((e.getMessage().startsWith(Integer.toString(26504))) && (reintentos==maxreint)) {Depuracion2("no_data:"+isSignedIn());if (isSignedIn()) { if (nman==defrec) processResultMJ_CPU(null,null,false,false);}} else if ((isSignedIn()) && (reintentos < maxreint)) lMJ_CPU(); else tim();}} });
	}


	private void iMJ_CPU() {
		Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
				.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_manos_jugadas_cpu), 2,0)
				.addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
					@Override public void onSuccess(AnnotatedData<LeaderboardScore> data) {if(data!=null)processResultMJ_CPU(null,data,false,true); else {reintentos++; if ((isSignedIn())&&(reintentos < maxreint)) iMJ_CPU(); else tim();} }})
				.addOnFailureListener(new OnFailureListener() {@Override  public void onFailure(@NonNull Exception e) { reintentos++; if ((isSignedIn())&&(reintentos < maxreint)) iMJ_CPU(); else	tim();
					}});
	}

	/**
	 * Step 3. It mirrors step 0 for nman, pnman and anman, but is gated by the hand sum pmcpu.
	 */
	private void processResultMJ_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> dmjc, AnnotatedData<LeaderboardScore> dmjc2, boolean listed, boolean bestr) {
		try {
			if (initcpu==3) {
				if ((dmjc==null)&&(listed)) {
					if (bestr) {reintentos++; if ((isSignedIn())&&((reintentos < maxreint)||(online))) iMJ_CPU(); else tim();}
					else {reintentos++; if ((isSignedIn())&&((reintentos < maxreint)||(online))) lMJ_CPU(); else tim();}
				}
				else {
					anman=0;
					if (listed)
					{if (dmjc.get().getScores().getCount()>0) {
						if (!(dmjc.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)))  {dmjc.get().release();if (isSignedIn()) iMJ_CPU(); return;}
						anman = (int)dmjc.get().getScores().get(0).getRawScore();
						if (leido==-1) leido = initcpu;
					}
					}
					else if (bestr) {
						if (dmjc2.get()!=null)        anman = (int)dmjc2.get().getRawScore();
						if (leido==-1) leido = initcpu;
					}
					// Example: anman 300 with pnman 12 gives nman 312. anman is raised to 312
					// after submitting.
					nman = anman + pnman;
					if ((pmcpu>0) && ((leido !=-1)||(nman == pnman)) && (isSignedIn())) {
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_manos_jugadas_cpu), nman);
						if (nman>anman) anman=nman;
						if (pnman>0) {pnman=0;guardrecords(false);}
					}
					initcpu++;
					actualizacpu();
					if (isSignedIn()) lMG_CPU();
				}
			}
			if ((listed)&&(dmjc!=null)) dmjc.get().release();

		} catch (SecurityException exc) {
			desconectabotones();
			return;
		}

	}




	private void lMG_CPU() {
		Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
				.loadPlayerCenteredScores(getString(R.string.leaderboard_manos_ganadas_cpu), 2, collection, 1, true)
				.addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() { @Override public void onSuccess( final AnnotatedData<LeaderboardsClient.LeaderboardScores> data) {processResultMG_CPU(data,null,true,false);} })
				.addOnFailureListener(new OnFailureListener() {@Override  public void onFailure(@NonNull Exception e) {if (e.getMessage().startsWith(Integer.toString(26703))) { Depuracion2("no_friends:"+initcpu); collection=0; if (isSignedIn()) lMG_CPU(); } else {reintentos++; if ((e.getMessage().startsWith(Integer.toString(26504))) && (reintentos==maxreint)) {Depuracion2("no_data:"+isSignedIn());if (isSignedIn()) { if (mangan==defrec) processResultMG_CPU(null,null,false,false);}} else if ((isSignedIn()) && (reintentos < maxreint)) lMG_CPU(); else tim();}}});
	}


	private void iMG_CPU() {
		Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
				.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_manos_ganadas_cpu), 2,0)
				.addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
					@Override public void onSuccess(AnnotatedData<LeaderboardScore> data) {if(data!=null)processResultMG_CPU(null,data,false,true); else {reintentos++; if ((isSignedIn())&&(reintentos < maxreint)) iMG_CPU(); else tim();} }})
				.addOnFailureListener(new OnFailureListener() {@Override  public void onFailure(@NonNull Exception e) { reintentos++; if ((isSignedIn())&&(reintentos < maxreint)) iMG_CPU(); else tim();
					}});
	}

	/**
	 * Step 4. It mirrors step 1 for mangan and pmangan, gated by pmcpu.
	 */
	private void processResultMG_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> dmgc, AnnotatedData<LeaderboardScore> dmgc2, boolean listed, boolean bestr) {

		try {
			if (initcpu==4) {
				if ((dmgc==null)&&(listed)) {
					if (bestr) {reintentos++; if ((isSignedIn())&&((reintentos < maxreint)||(online))) iMG_CPU(); else tim();}
					else {reintentos++; if ((isSignedIn())&&((reintentos < maxreint)||(online))) lMG_CPU(); else tim();}
				}
				else {
					int mangan2=mangan;
					if (leido!=-1) mangan = pmangan;

					if (listed)
					{if (dmgc.get().getScores().getCount()>0) {
						if (!(dmgc.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)))  {mangan = mangan2;dmgc.get().release(); if (isSignedIn()) iMG_CPU(); return;}
						mangan = (int)(pmangan + dmgc.get().getScores().get(0).getRawScore());
						if (leido==-1) leido = initcpu;
					}
					}
					else if (bestr) {
						if (dmgc2.get()!=null) mangan = (int)(pmangan + dmgc2.get().getRawScore());
						if (leido==-1) leido = initcpu;
					}

					if ((pmcpu>0) && ((leido !=-1)||(mangan == pmangan)) && (isSignedIn())) {
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_manos_ganadas_cpu), mangan);
						if (pmangan>0) {pmangan=0;guardrecords(false);}
					}
					initcpu++;
					actualizacpu();
					// Unlocked once any win is recorded after a board was read.
					if ((mangan>0)&&(isSignedIn()) && (leido!=-1)) Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_mano_cpu));
					if (isSignedIn()) lMP_CPU();
				}
			}
			if ((listed)&&(dmgc!=null)) dmgc.get().release();

		} catch (SecurityException exc) {
			desconectabotones();
			return;
		}

	}








	private void lMP_CPU() {
		Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
				.loadPlayerCenteredScores(getString(R.string.leaderboard_manos_perdidas_cpu), 2, collection, 1, true)
				.addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() { @Override public void onSuccess( final AnnotatedData<LeaderboardsClient.LeaderboardScores> data) {processResultMP_CPU(data,null,true,false);} })
				.addOnFailureListener(new OnFailureListener() { @Override public void onFailure(@NonNull Exception e) {if (e.getMessage().startsWith(Integer.toString(26703))) { Depuracion2("no_friends:"+initcpu); collection=0; if (isSignedIn()) lMP_CPU(); } else {reintentos++;  if ((e.getMessage().startsWith(Integer.toString(26504))) && (reintentos==maxreint)) {Depuracion2("no_data:"+isSignedIn());if (isSignedIn()) { if (manper==defrec) processResultMP_CPU(null,null,false,false);}} else if ((isSignedIn()) && (reintentos < maxreint)) lMP_CPU(); else tim();}} });
	}


	private void iMP_CPU() {
		Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
				.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_manos_perdidas_cpu), 2,0)
				.addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
					@Override public void onSuccess(AnnotatedData<LeaderboardScore> data) {if(data!=null)processResultMP_CPU(null,data,false,true); else {reintentos++; if ((isSignedIn())&&(reintentos < maxreint)) iMP_CPU(); else tim();} }})
				.addOnFailureListener(new OnFailureListener() {@Override  public void onFailure(@NonNull Exception e) { reintentos++; if ((isSignedIn())&&(reintentos < maxreint)) iMP_CPU(); else tim();
					}});
	}

	/**
	 * Step 5. It mirrors step 2 for manper and pmanper. After it, initcpu equals minrec, so
	 * actualizacpu recomputes the totals.
	 */
	private void processResultMP_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> dmpc, AnnotatedData<LeaderboardScore> dmpc2, boolean listed, boolean bestr) {

		try {
			if (initcpu==5) {
				if ((dmpc==null)&&(listed)) {
					if (bestr) {reintentos++; if ((isSignedIn())&&((reintentos < maxreint)||(online))) iMP_CPU(); else tim();}
					else {reintentos++; if ((isSignedIn())&&((reintentos < maxreint) ||(online))) lMP_CPU(); else tim();}
				}
				else {
					int manper2=manper;
					if (leido!=-1) manper = pmanper;

					if (listed)
					{if (dmpc.get().getScores().getCount()>0) {
						if (!(dmpc.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)))  {manper=manper2;dmpc.get().release();if (isSignedIn()) iMP_CPU(); return;}
						manper = (int)(pmanper + dmpc.get().getScores().get(0).getRawScore());
						if (leido==-1) leido = initcpu;
					}
					}
					else if (bestr) {
						if (dmpc2.get()!=null)   manper = (int)(pmanper + dmpc2.get().getRawScore());
						if (leido==-1) leido = initcpu;
					}

					if ((pmcpu>0) && ((leido !=-1)||(manper == pmanper)) && (isSignedIn())) {
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_manos_perdidas_cpu), manper);
						if (pmanper>0) {pmanper=0;guardrecords(false);}
					}
					initcpu++;
					actualizacpu();
					if (isSignedIn()) lMejM_CPU();
				}
			}

			if ((listed)&&(dmpc!=null)) dmpc.get().release();

		} catch (SecurityException exc) {
			desconectabotones();
			return;
		}

	}


	private void lMejM_CPU() {
		Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
				.loadPlayerCenteredScores(getString(R.string.leaderboard_mejor_mano_cpu), 2, collection, 1, true)
				.addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() { @Override public void onSuccess( final AnnotatedData<LeaderboardsClient.LeaderboardScores> data) {processResultMejM_CPU(data,null,true,false);} })
				.addOnFailureListener(new OnFailureListener() { @Override public void onFailure(@NonNull Exception e) {if (e.getMessage().startsWith(Integer.toString(26703))) { Depuracion2("no_friends:"+initcpu); collection=0; if (isSignedIn()) lMejM_CPU(); } else {reintentos++;  if ((e.getMessage().startsWith(Integer.toString(26504))) && (reintentos==maxreint)) {Depuracion2("no_data:"+isSignedIn());if (isSignedIn()) { if ((mejmanjug==-1)&&(mejmanord==500)) processResultMejM_CPU(null,null,false,false);}} else if ((isSignedIn()) && (reintentos < maxreint)) lMejM_CPU(); else tim();}} });
	}


	private void iMejM_CPU() {
		Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
				.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_mano_cpu), 2,0)
				.addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
					@Override public void onSuccess(AnnotatedData<LeaderboardScore> data) {if(data!=null)processResultMejM_CPU(null,data,false,true); else {reintentos++; if ((isSignedIn())&&(reintentos < maxreint)) iMejM_CPU(); else tim();} }})
				.addOnFailureListener(new OnFailureListener() {@Override  public void onFailure(@NonNull Exception e) { reintentos++; if ((isSignedIn())&&(reintentos < maxreint)) iMejM_CPU(); else tim();
					}});
	}

	/**
	 * Step 6 reads the packed mejmanjug/mejmanord pair and keeps whichever beats the pending pair.
	 * The submit here clears the pending pair even when the merge kept the board value.
	 */
	private void processResultMejM_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> dmejmc, AnnotatedData<LeaderboardScore> dmejmc2, boolean listed, boolean bestr) {

		try {
			if (initcpu==6) {
				if ((dmejmc==null)&&(listed)) {
					if (bestr) {reintentos++; if ((isSignedIn())&&((reintentos < maxreint) ||(online))) iMejM_CPU(); else tim();}
					else {reintentos++; if ((isSignedIn())&&((reintentos < maxreint) ||(online))) lMejM_CPU(); else tim();}
				}
				else {
					// The current pair is saved so a mismatch can restore it. When leido is set,
					// the pair first drops back to the pending values.
					int mejmanjug2=mejmanjug;
					int mejmanord2=mejmanord;
					if (leido!=-1) {mejmanjug = pmejmanjug; mejmanord = pmejmanord;}


					// Hand scores are packed as points*1000 + (points - the other side's points)
					int puntos = -1;
					if (listed)
					{if (dmejmc.get().getScores().getCount()>0) {

						if (!(dmejmc.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)))  {mejmanjug=mejmanjug2;mejmanord=mejmanord2;dmejmc.get().release(); if (isSignedIn()) iMejM_CPU(); return;}

						// Worked decode: raw 130098 gives puntos 130, and 130 - (130098 - 130000)
						// = 32 as the other value.
						puntos = (int)(dmejmc.get().getScores().get(0).getRawScore()/1000);
						int puntosrival = (int)(puntos - (dmejmc.get().getScores().get(0).getRawScore() - puntos*1000));
						// A negative value means the second value was larger. Example: the pair
						// 20/50 packs to 19970, which decodes to 19 and -951; the fix gives 20 and
						// 50.
						if (puntosrival<0){ puntos++; puntosrival = puntosrival + 1001;}

						// The board pair is taken when it beats the pending pair: more points, or
						// equal points and fewer for the other side. Otherwise the total keeps its
						// earlier value.
						if ( (puntos  > pmejmanjug) ||
								((puntos  == pmejmanjug) && (puntosrival < pmejmanord))) {
							mejmanjug=puntos; mejmanord=puntosrival;
						}
						if (leido==-1) leido = initcpu;
					}
					}
					else if (bestr) {

						if (dmejmc2.get()!=null) {
							puntos = (int)(dmejmc2.get().getRawScore()/1000);
							int puntosrival = (int)(puntos - (dmejmc2.get().getRawScore() - puntos*1000));
							if (puntosrival<0){ puntos++; puntosrival = puntosrival + 1001;}

							if ( (puntos  > pmejmanjug) ||
									((puntos  == pmejmanjug) && (puntosrival < pmejmanord))) {
								mejmanjug=puntos; mejmanord=puntosrival;
							}
						}
						if (leido==-1) leido = initcpu;
					}



					// Each achievement threshold is checked against the decoded board points or
					// the pending points. puntos stays -1 when nothing was read.
					if (leido!=-1) {
						if (((puntos>=120)||(pmejmanjug>=120)) && (isSignedIn()))	Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_mano_cpu_120_o_ms));
						if (((puntos>=150)||(pmejmanjug>=150)) && (isSignedIn()))	Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_mano_cpu_150_o_ms));
						if (((puntos>=180)||(pmejmanjug>=180)) && (isSignedIn()))	Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_mano_cpu_180_o_ms));
					}

					// Submits the pending pair only when it is set, and only when leido is set or
					// the merge kept the pending pair as the total.
					if ((pmejmanjug!=-1)&&(pmejmanord!=500)&&((leido != -1) || ((mejmanjug==pmejmanjug) && (mejmanord==pmejmanord))) && (isSignedIn())) {
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_mano_cpu),(pmejmanjug - pmejmanord) +pmejmanjug*1000);
						pmejmanjug=-1;pmejmanord=500; guardrecords(false);
					}
					initcpu++;
					actualizacpu();
					if (isSignedIn()) lPerM_CPU();
				}
			}
			if ((listed)&&(dmejmc!=null)) dmejmc.get().release();

		} catch (SecurityException exc) {
			desconectabotones();
			return;
		}

	}


	private void lPerM_CPU() {
		Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
				.loadPlayerCenteredScores(getString(R.string.leaderboard_peor_mano_cpu), 2, collection, 1, true)
				.addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() { @Override public void onSuccess( final AnnotatedData<LeaderboardsClient.LeaderboardScores> data) {processResultPerM_CPU(data,null,true,false);} })
				.addOnFailureListener(new OnFailureListener() { @Override public void onFailure(@NonNull Exception e) {if (e.getMessage().startsWith(Integer.toString(26703))) { Depuracion2("no_friends:"+initcpu); collection=0; if (isSignedIn()) lPerM_CPU(); } else {reintentos++;  if ((e.getMessage().startsWith(Integer.toString(26504))) && (reintentos==maxreint)) {Depuracion2("no_data:"+isSignedIn());if (isSignedIn()) { if ((permanjug==500)&&(permanord==-1)) processResultPerM_CPU(null,null,false,false);}} else if ((isSignedIn()) && (reintentos < maxreint)) lPerM_CPU(); else tim();}} });
	}


	private void iPerM_CPU() {
		Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
				.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_peor_mano_cpu), 2,0)
				.addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
					@Override public void onSuccess(AnnotatedData<LeaderboardScore> data) {if(data!=null)processResultPerM_CPU(null,data,false,true); else {reintentos++; if ((isSignedIn())&&(reintentos < maxreint)) iPerM_CPU(); else tim();} }})
				.addOnFailureListener(new OnFailureListener() {@Override  public void onFailure(@NonNull Exception e) { reintentos++; if ((isSignedIn())&&(reintentos < maxreint)) iPerM_CPU(); else tim();
					}});
	}

	/**
	 * Step 7, the last one. The decode assigns puntos to permanord and the other value to
	 * permanjug, the reverse of step 6.
	 */
	private void processResultPerM_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> dperm, AnnotatedData<LeaderboardScore> dperm2, boolean listed, boolean bestr) {

		try {
			if (initcpu==7) {
				if ((dperm==null)&&(listed)) {
					if (bestr) {reintentos++; if ((isSignedIn())&&((reintentos < maxreint)||(online))) iPerM_CPU(); else tim();}
					else {reintentos++; if ((isSignedIn())&&((reintentos < maxreint)||(online))) lPerM_CPU(); else tim();}
				}
				else {
					int permanjug2=permanjug;
					int permanord2=permanord;
					if (leido!=-1) {permanjug = ppermanjug; permanord = ppermanord;}
					if (listed)
					{if (dperm.get().getScores().getCount()>0) {
						if (!(dperm.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)))  {permanjug=permanjug2;permanord=permanord2;dperm.get().release(); if (isSignedIn()) iPerM_CPU(); return;}
						// Example: raw 110070 decodes to puntos 110 and puntosrival 40, so
						// permanord becomes 110 and permanjug 40.
						int puntos = (int)(dperm.get().getScores().get(0).getRawScore()/1000);
						int puntosrival = (int)(puntos - (dperm.get().getScores().get(0).getRawScore() - puntos*1000));
						if (puntosrival<0){ puntos++; puntosrival = puntosrival + 1001;}

						// The board pair wins when its permanord is higher, or equal with a lower
						// permanjug.
						if ( (puntos  > ppermanord) ||
								((puntos  == ppermanord) && (puntosrival < ppermanjug))) {
							permanjug=puntosrival; permanord=puntos;
						}
						if (leido==-1) leido = initcpu;
					}
					}
					else if (bestr) {
						if (dperm2.get()!=null) {
							int puntos = (int)(dperm2.get().getRawScore()/1000);
							int puntosrival = (int)(puntos - (dperm2.get().getRawScore() - puntos*1000));
							if (puntosrival<0){ puntos++; puntosrival = puntosrival + 1001;}

							if ( (puntos  > ppermanord) ||
									((puntos  == ppermanord) && (puntosrival < ppermanjug))) {
								permanjug=puntosrival; permanord=puntos;
							}
						}
						if (leido==-1) leido = initcpu;

					}

					if ((ppermanjug!=500)&&(ppermanord!=-1)&&((leido != -1) || ((permanjug==ppermanjug)&&(permanord==ppermanord))) && (isSignedIn())) {
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_mano_cpu),(ppermanord-ppermanjug) +ppermanord*1000);
						ppermanjug=500;ppermanord=-1; guardrecords(false);
					}


					// initcpu becomes numrec here, so actualizacpu runs its end-of-chain branch
					// and no further load starts.
					initcpu++;

					actualizacpu();
				}
			}

			if ((listed)&&(dperm!=null)) dperm.get().release();

		} catch (SecurityException exc) {
			desconectabotones();
			return;
		}

	}


	/**
	 * Attempts spent on the current step. It is reset by the timer run, by actualizacpu and by
	 * actualizaonl.
	 */
	int reintentos;


	/**
	 * Milliseconds before a timed retry.
	 */
	int delay = 10000;
	static Timer timer3;
	/**
	 * The value of initonl plus initcpu when the last timer was scheduled, used to detect that the
	 * chain made no progress.
	 */
	int antinit = -1;


	MyTimerTask3 myTimerTask3;


	/**
	 * Example: the first call at step 3 finds antinit -1 and waits 10000 ms. A later call still at
	 * step 3 matches antinit and waits 61000 ms. A call made while a timer exists does nothing.
	 */
	private void tim() {
		if (timer3 == null) {
			if (initonl+initcpu==antinit) delay=61000;
			else delay=10000;

			antinit = initonl+initcpu;

			Depuracion2("itim:"+initcpu+" "+initonl+" "+antinit+" "+delay);
			timer3 = new Timer();
			myTimerTask3 = new MyTimerTask3();
			// The schedule repeats, but each run cancels its timer, so the task effectively fires
			// once.
			timer3.schedule(myTimerTask3, delay, delay);
		} else {
			Depuracion2("timer3_nonull");
		}
	}

	/**
	 * Runs on the Timer's thread. It reads timer3 into a local so that a timer already cleared by
	 * onPause leaves the run with nothing to do.
	 */
	class MyTimerTask3 extends TimerTask {
		public void run() {

			Timer t = timer3;
			if (t != null) {
				reintentos = 0;
				// Resumes the current step with the own-entry query, then clears timer3 so that
				// tim can schedule again.
				recact();
				t.cancel();
				timer3 = null;

			}
		}
	}

	/**
	 * Restarts the step that initcpu points to with the list query. It does nothing once initcpu
	 * reaches numrec.
	 */
	private void recactl() {
		if (isSignedIn()) {
		if (initcpu==0) lPJ_CPU();
		else if (initcpu==1) lPG_CPU();
			else if (initcpu==2) lPP_CPU();
					else if (initcpu==3) lMJ_CPU();
					else if (initcpu==4) lMG_CPU();
					else if (initcpu==5) lMP_CPU();
					else if (initcpu==6) lMejM_CPU();
					else if (initcpu==7) lPerM_CPU();

		}
	}

	/**
	 * Like recactl, but uses the own-entry queries.
	 */
	private void recact() {
			if (isSignedIn()) {
				if (initcpu==0) iPJ_CPU();
				else if (initcpu==1) iPG_CPU();
					else if (initcpu==2) iPP_CPU();
						else if (initcpu==3) iMJ_CPU();
						else if (initcpu==4) iMG_CPU();
						else if (initcpu==5) iMP_CPU();
						else if (initcpu==6) iMejM_CPU();
						else if (initcpu==7) iPerM_CPU();
					}
			}




	/**
	 * Fetches the player's row from the records server. If the row arrives, it replaces the totals
	 * and marks the chain complete. Otherwise onPostExecute starts the leaderboard chain.
	 */
	class getSQL extends AsyncTask<String,Void,String> {

		private Context context;
		public getSQL (Context context){
			this.context = context;}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			// This local shadows the static cplayer and holds the id passed to execute.
			String cplayer = params[0];
			boolean accessMessage = false;
			String resultStr = null;
			HttpURLConnection httpd = null;

			try {
				String charset = "UTF-8";
				// The body is a form field username set to the URL-encoded player id.
				String query = String.format("%s=%s",
						URLEncoder.encode("username", charset),
						URLEncoder.encode(cplayer, charset));

				Depuracion2("PG_sql_get_1:"+query);

				URL fullUrl = urlsql("GN_GET.php");
				httpd= (HttpURLConnection) fullUrl.openConnection();

				// Enabling output makes HttpURLConnection send a POST.
				httpd.setDoOutput(true);

				OutputStreamWriter owr = new OutputStreamWriter(httpd.getOutputStream());
				owr.write(query);
				owr.flush();

				String line = null;
				BufferedReader brd = new BufferedReader(new InputStreamReader(httpd.getInputStream()));

				StringBuilder sb = new StringBuilder();

				Depuracion2("PG_sql_w");
				// Only the first line of the response is read, and it must hold the whole JSON
				// object.
				line = brd.readLine();
				if(line != null) {
					Depuracion2("PG_sql_line:"+line);
					sb.append(line);
					accessMessage = true;
				}
				// sqldat stops a second response from overwriting totals that were already merged.
				if(accessMessage && !sqldat)
				{
					JSONObject object=new JSONObject(sb.toString());
					npar = object.getInt("PJ_CPU");
					pargan = object.getInt("PG_CPU");
					parper = object.getInt("PP_CPU");
					nman = object.getInt("MJ_CPU");
					mangan = object.getInt("MG_CPU");
					manper = object.getInt("MP_CPU");
					int mejm = object.getInt("MejM_CPU");
					// Same packing as the leaderboard. Example: 130098 gives mejmanjug 130 and
					// mejmanord 32.
					mejmanjug = mejm/1000;
					mejmanord = mejmanjug - (mejm-mejmanjug*1000);
					if (mejmanord<0){ mejmanjug++; mejmanord+=1001;}

					int perm= object.getInt("PerM_CPU");
					permanord = perm/1000;
					permanjug = permanord - (perm-permanord*1000);
					if (permanjug<0){permanord++;permanjug+=1001;}

					sqldat = true;
					// Setting initcpu to numrec makes every step callback still in flight fail its
					// guard, which stops the leaderboard chain.
					initcpu = numrec;
					initonl = onumrec;
					// Merges and uploads the sp deltas on top of the server totals.
					actpendSQL();


					if (isSignedIn()) {
						if (((pargan)>(parper)) && (npar>=100))	Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_ganar_a_la_cpu_en_partidas));
						if (mangan>0) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_ganar_mano_cpu));
						if (mejmanjug>=120) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_ganar_mano_cpu_120_o_ms));
						if (mejmanjug>=150) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_ganar_mano_cpu_150_o_ms));
						if (mejmanjug>=180) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_ganar_mano_cpu_180_o_ms));
						if (pargan>0) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_cpu), pargan);
					}

					// With sqldat set and initcpu at numrec, actualizacpu matches neither of its
					// branches, so it only resets the attempt counter.
					recordutils.this.runOnUiThread(new Runnable()
					{
						public void run()
						{
							actualizacpu();
							actualizaonl();
						}
					});


					resultStr = sb.toString();
					brd.close();
				}
				else {
					brd.close();
				}
			} catch (Exception e) {
				// Any failure, including a bad response, leaves sqldat false. onPostExecute then
				// falls back to the leaderboard chain.
				sqldat = false;
				resultStr = "Exception2: " + e.getMessage();
			} finally {
				if (httpd != null) {
					httpd.disconnect();
				}
			}
			return resultStr;

		}

		@Override
		protected void onPostExecute(final String result) {

			// Runs when no row was applied. The chain starts only if it has not started yet, so a
			// late result cannot restart a pass already under way.
			if (!sqldat) {
				if (initcpu==0) recordutils.this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						try {
							Depuracion2("get_nodata");
							lPJ_CPU();
						} catch (SecurityException exc) {
							desconectabotones();
							return;
						}


					}
				});


			}
		}
	}


	/**
	 * Sends all the totals to GN_UPD.php. It is used when getSQL found a row, and by actpendSQL.
	 */
	class actSQL extends AsyncTask<String,Void,String> {

		public actSQL () {}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			String cplayer = params[0];
			// An empty id returns an error string without making a request. onPostExecute then
			// ignores it because it is not "1".
			if (cplayer.equals("")) {Depuracion2("Error_cplayer_upd"); return "Error_cplayer_upd";}
			String resultStr = null;
			HttpURLConnection httpd = null;

			try {
				String charset = "UTF-8";
				String query = String.format("%s=%s",
						URLEncoder.encode("username", charset),
						URLEncoder.encode(cplayer, charset));

				// Adds a fixed "VC" field in front of the counters.
				query += "&" + URLEncoder.encode("VC", charset) + "=" + URLEncoder.encode(Integer.toString(24), charset);
				query += "&" + URLEncoder.encode("PJ_CPU", charset) + "=" + URLEncoder.encode(Long.toString(npar), charset);
				query += "&" + URLEncoder.encode("PG_CPU", charset) + "=" + URLEncoder.encode(Long.toString(pargan), charset);
				query += "&" + URLEncoder.encode("PP_CPU", charset) + "=" + URLEncoder.encode(Long.toString(parper), charset);
				query += "&" + URLEncoder.encode("MJ_CPU", charset) + "=" + URLEncoder.encode(Long.toString(nman), charset);
				query += "&" + URLEncoder.encode("MG_CPU", charset) + "=" + URLEncoder.encode(Long.toString(mangan), charset);
				query += "&" + URLEncoder.encode("MP_CPU", charset) + "=" + URLEncoder.encode(Long.toString(manper), charset);
				// Sends the pairs in the same packed form the leaderboards use, so getSQL can
				// decode them.
				query += "&" + URLEncoder.encode("MejM_CPU", charset) + "=" + URLEncoder.encode(Long.toString((mejmanjug-mejmanord) +mejmanjug*1000), charset);
				query += "&" + URLEncoder.encode("PerM_CPU", charset) + "=" + URLEncoder.encode(Long.toString(
						(permanord-permanjug) +
								permanord*1000), charset);

				URL fullUrl = urlsql("GN_UPD.php");
				httpd= (HttpURLConnection) fullUrl.openConnection();

				httpd.setDoOutput(true);

				OutputStreamWriter owr = new OutputStreamWriter(httpd.getOutputStream());
				owr.write(query);
				owr.flush();

				String line = null;
				BufferedReader brd = new BufferedReader(new InputStreamReader(httpd.getInputStream()));

				StringBuilder sb = new StringBuilder();

				line = brd.readLine();
				if(line != null)
					sb.append(line);
				brd.close();
				resultStr = sb.toString();
			} catch (Exception e) {
				Depuracion2("Exception2(actSQL_rec): " + e.getMessage());
				resultStr = "Exception2: " + e.getMessage();
			} finally {
				if (httpd != null) {
					httpd.disconnect();
				}
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(final String result) {
			Depuracion2("actSQL_rec:"+result);
			// Only the exact response "1" clears the sp deltas. Any other response keeps them for
			// the next merge. Pending leaderboard deltas are also pushed when the chain is
			// complete.
			if (result.equals("1")) {
				spnpar = defrec;
				sppargan = defrec;
				spparper = defrec;
				spnman = defrec;
				spmangan = defrec;
				spmanper = defrec;
				spmejmanjug = -1;
				spmejmanord = 500;
				sppermanjug=500;
				sppermanord=-1;
				if (initcpu==numrec) actpend();
				guardrecords(false);
			}
		}
	}

	/**
	 * Sends the totals to GN_INS.php. It is chosen by guardrecords when getSQL found no row.
	 */
	class guardSQL extends AsyncTask<String,Void,String> {

		public guardSQL () {}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {


			String cplayer = params[0];
			if (cplayer.equals("")) {
				Depuracion2("Error_cplayer");
				return "Error_cplayer";
			}
			String resultStr = null;
			HttpURLConnection httpd = null;

			try {

				Depuracion2("sql_guard");
				String charset = "UTF-8";
				String query = String.format("%s=%s",
						URLEncoder.encode("username", charset),
						URLEncoder.encode(cplayer, charset));

				query += "&" + URLEncoder.encode("VC", charset) + "=" + URLEncoder.encode(Integer.toString(24), charset);
				query += "&" + URLEncoder.encode("PJ_CPU", charset) + "=" + URLEncoder.encode(Long.toString(npar), charset);
				query += "&" + URLEncoder.encode("PG_CPU", charset) + "=" + URLEncoder.encode(Long.toString(pargan), charset);
				query += "&" + URLEncoder.encode("PP_CPU", charset) + "=" + URLEncoder.encode(Long.toString(parper), charset);
				query += "&" + URLEncoder.encode("MJ_CPU", charset) + "=" + URLEncoder.encode(Long.toString(nman), charset);
				query += "&" + URLEncoder.encode("MG_CPU", charset) + "=" + URLEncoder.encode(Long.toString(mangan), charset);
				query += "&" + URLEncoder.encode("MP_CPU", charset) + "=" + URLEncoder.encode(Long.toString(manper), charset);
				query += "&" + URLEncoder.encode("MejM_CPU", charset) + "=" + URLEncoder.encode(Long.toString((mejmanjug-mejmanord) +mejmanjug*1000), charset);
				query += "&" + URLEncoder.encode("PerM_CPU", charset) + "=" + URLEncoder.encode(Long.toString((permanord-permanjug) +permanord*1000), charset);

				URL fullUrl = urlsql("GN_INS.php");
				httpd= (HttpURLConnection) fullUrl.openConnection();

				httpd.setDoOutput(true);

				OutputStreamWriter owr = new OutputStreamWriter(httpd.getOutputStream());
				owr.write(query);
				owr.flush();

				String line = null;
				BufferedReader brd = new BufferedReader(new InputStreamReader(httpd.getInputStream()));

				StringBuilder sb = new StringBuilder();

				line = brd.readLine();
				if (line != null)
					sb.append(line);
				brd.close();
				resultStr = sb.toString();
			} catch (Exception e) {
				resultStr = "Exception2: " + e.getMessage();
			} finally {
				if (httpd != null) {
					httpd.disconnect();
				}
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(final String result) {
			Depuracion2("PG_sql_g2:"+result);
			// Like actSQL, a "1" clears the sp deltas and saves, but it does not call actpend.
			if (result.equals("1")) {
				Depuracion2("PG_sql_g_ok:"+result);

				spnpar = defrec;
				sppargan = defrec;
				spparper = defrec;
				spnman = defrec;
				spmangan = defrec;
				spmanper = defrec;
				spmejmanjug = -1;
				spmejmanord = 500;
				sppermanjug=500;
				sppermanord=-1;
				guardrecords(false);
			}
		}
	}


}
