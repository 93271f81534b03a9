/*
 * Shows a grid of custom playlists that the server returns for a mail and a section id, and lets
 * admins buy more playlists. onCreate reads the intent extras and preferences, sets up the shared
 * HTTP client, the image loader and the progress bar, builds the grid, and then calls
 * stahniPlaylisty. That response fills four parallel lists, which GridAdapter reads by position.
 * Tapping a cell opens CustomPlaylistDetail with the id at that position. The plus menu item asks
 * the server for the subscription state, then shows either a card-entry prompt or a purchase list;
 * a successful purchase reloads the grid.
 */
package dk54.barbox;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.devspark.appmsg.AppMsg;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dk54.lib.SSLSocketOkHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomPlaylistsActivity extends AppCompatActivity {

	/**
	 * Taken from the "mailBaru" extra for every user and sent as the "mail" parameter in each
	 * request.
	 */
	private String mujMail;
	/**
	 * Assigned only in the admin branch of onCreate, so for other users it stays null.
	 */
	private String mojeHeslo;
	/**
	 * This flag and djMod are read from extras only for non-admin users; for admins they keep
	 * their default false. Both are passed on to the detail screen.
	 */
	boolean playlistMod;
	boolean djMod;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	SharedPreferences mojePref;
	BaseAdapter adapter;
	GridView gridview;
	RelativeLayout layoutNaListView;
	ProgressBar progressBar;
	DisplayImageOptions options;
	int width;
	/**
	 * These four lists are parallel: index i in each one describes the same playlist, and
	 * GridAdapter takes its count from playlistTypes.
	 */
	List<String> playlistNazvy;
	List<String> playlistCovers;
	List<String> playlistTypes;
	List<String> playlistIds;
	/**
	 * The value "0" turns on the add menu for admins and marks opened playlists as the user's own;
	 * any other value marks them as not.
	 */
	String idSection;

	/**
	 * Only on SDK 16 to 21 does this install a TLS 1.2 socket factory wrapped in SSLSocketOkHttp
	 * and limit the connection specs; other versions get the builder back unchanged. If any step
	 * throws, the error is logged and the builder is returned as configured up to that point.
	 */
	public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
		if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
			try {
				SSLContext sc = SSLContext.getInstance("TLSv1.2");
				sc.init(null, null, null);
				client.sslSocketFactory(new SSLSocketOkHttp(sc.getSocketFactory()));

				ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
						.tlsVersions(TlsVersion.TLS_1_2)
						.build();

				// The TLS 1.2 spec is listed first. COMPATIBLE_TLS and CLEARTEXT stay in the list
				// so older servers and plain http URLs can still connect.
				List<ConnectionSpec> specs = new ArrayList<>();
				specs.add(cs);
				specs.add(ConnectionSpec.COMPATIBLE_TLS);
				specs.add(ConnectionSpec.CLEARTEXT);

				client.connectionSpecs(specs);
			} catch (Exception exc) {
				Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
			}
		}

		return client;
	}

	/**
	 * Requests use 8-second connect and read timeouts, no retry on connection failure and no
	 * response cache.
	 */
	private OkHttpClient getNormalHttpClient() {
		OkHttpClient.Builder client = new OkHttpClient.Builder()
				.followRedirects(true)
				.followSslRedirects(true)
				.retryOnConnectionFailure(false)
				.cache(null)
				.connectTimeout(8000L, TimeUnit.MILLISECONDS)
				.readTimeout(8000L, TimeUnit.MILLISECONDS);

		return enableTls12OnPreLollipop(client)
				.build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.custom_playlists);

		// toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			toolbar.setBackgroundResource(R.drawable.pozadi_hlavni);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		overridePendingTransition(R.animator.leftright, R.animator.rightleft);

		mojePref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		OkHttpClient client = getNormalHttpClient();
		// AndroidNetworking must be initialised with this client before stahniPlaylisty sends its
		// first request.
		AndroidNetworking.initialize(getApplicationContext(), client);

		// getExtras() is dereferenced without a check, so the starting intent must carry extras.
		// Admins keep free rotation and get a password; other users get a locked orientation, the
		// user title and the two mode flags.
		if(mojePref.getString("jsemAdmin", "NE").equals("ANO")) {
			mujMail = getIntent().getExtras().getString("mailBaru");
			mojeHeslo = getIntent().getExtras().getString("hesloAdminPriPrihlaseni");
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			setTitle(getString(R.string.title_activity_custom_playlists_user));
			mujMail = getIntent().getExtras().getString("mailBaru");
			playlistMod = getIntent().getExtras().getBoolean("playlistModBool");
			djMod = getIntent().getExtras().getBoolean("djModBool");
		}
		// Read in both branches; onCreateOptionsMenu and the item click call equals on it, so the
		// extra must be present.
		idSection = getIntent().getExtras().getString("idSection");

		// progress bar na nacteni
		layoutNaListView = (RelativeLayout) findViewById(R.id.layoutCustomPlaylists);
		// The spinner is centred in the layout. It is shown during each load and hidden after the
		// response or the error.
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(params);
		if(layoutNaListView != null)
			layoutNaListView.addView(progressBar);

		playlistNazvy = new ArrayList<>();
		playlistCovers = new ArrayList<>();
		playlistTypes = new ArrayList<>();
		playlistIds = new ArrayList<>();

		// The screen width in pixels, read once, sizes the grid cells. For example, a width of
		// 1080 gives 540×540 cells in portrait and 270×270 cells in landscape.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
		ImageLoader.getInstance().init(config);
		// Every failed, pending or empty image URI shows the transparent drawable; RGB_565 halves
		// bitmap memory compared with ARGB_8888.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.showImageOnFail(R.drawable.pruhledny)
				.bitmapConfig(Bitmap.Config.RGB_565).showStubImage(R.drawable.pruhledny)
				.showImageForEmptyUri(R.drawable.pruhledny) // resource or drawable
				.build();

		// The adapter must exist before the request starts, because the response callback calls
		// adapter.notifyDataSetChanged().
		udelejGridView();
		stahniPlaylisty();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The add menu appears only for admins viewing section "0"; otherwise the menu stays
		// empty.
		if(mojePref.getString("jsemAdmin", "NE").equals("ANO")) {
			if (idSection.equals("0")) {
				getMenuInflater().inflate(R.menu.custom_playlists, menu);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The plus item does not add a playlist directly; it first goes through the
			// subscription check.
			case R.id.menu_plus:
				pridejPlaylist(null);
				break;
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.animator.backrightleft, R.animator.backleftright);
	}

	public void jdiZpatky(View v) {
		onBackPressed();
	}

	public void pridejPlaylist(View v) {
		coMamJizPredplaceno();
	}

	@Override
	public void onRestart() {
		// Only admins reload on return, for example after leaving the detail or card-entry screen.
		super.onRestart();
		if(mojePref.getString("jsemAdmin", "NE").equals("ANO"))
			stahniPlaylisty();
	}

	public void stahniPlaylisty() {
		progressBar.setVisibility(View.VISIBLE);
		Log.e("start playlisty", mojePref.getString("api_endpoint", "") + "showCP - " + idSection + "/" + mujMail);
		// Posts mail and section to api_endpoint plus "showCP". Each object in the
		// "customplaylists" array supplies name, cover1, typ and id, in that order, to the four
		// lists.
		AndroidNetworking.post(mojePref.getString("api_endpoint", "")+"showCP")
				.addBodyParameter("mail", mujMail)
				.addBodyParameter("section", idSection)
				.setPriority(Priority.MEDIUM)
				.build()
				.getAsJSONObject(new JSONObjectRequestListener() {
					@Override
					public void onResponse(JSONObject response) {
						playlistNazvy.clear();
						playlistCovers.clear();
						playlistIds.clear();
						playlistTypes.clear();
						Log.e("start playlisty", "ss" + response);
						// The adapter is notified right after clearing, so the grid matches the
						// emptied lists before parsing starts.
						adapter.notifyDataSetChanged();
						try {
							JSONArray finalArray = response.getJSONArray("customplaylists");
							for (int i = 0; i < finalArray.length(); ++i) {
								JSONObject n = finalArray.getJSONObject(i);
								playlistNazvy.add(n.getString("name"));
								playlistCovers.add(n.getString("cover1"));
								playlistTypes.add(n.getString("typ"));
								playlistIds.add(n.getString("id"));
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The spinner is hidden whether parsing succeeded or threw.
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onError(ANError anError) {
						Log.e("start playlisty", "ss" + anError);
						// While the activity is finishing, nothing is done to its views. Otherwise
						// the user sees a no-internet message and a refresh icon.
						if (isFinishing()) {
							return;
						}
						progressBar.setVisibility(View.GONE);
						hlaska(getString(R.string.no_internet), AppMsg.STYLE_ALERT);
						pridejButtonNaObnoveni();
					}

				});
	}

	public void udelejGridView() {
		gridview = (GridView) findViewById(R.id.customPlaylistsGrid);
		adapter = new GridAdapter(this);

		// The animation adapter wraps GridAdapter, so the grid's own adapter is the wrapper; cells
		// swing in after an initial 200 ms delay.
		SwingBottomInAnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(adapter);
		animAdapter.setAbsListView(gridview);

		assert animAdapter.getViewAnimator() != null;
		animAdapter.getViewAnimator().setInitialDelayMillis(200);

		gridview.setAdapter(animAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent mujCustomDetail = new Intent(getBaseContext(), CustomPlaylistDetail.class);
				mujCustomDetail.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				mujCustomDetail.putExtra("mailAdminPriPrihlaseni", mujMail);
				if (mojePref.getString("jsemAdmin", "NE").equals("ANO"))
					mujCustomDetail.putExtra("hesloAdminPriPrihlaseni", mojeHeslo);

				if(idSection.equals("0"))
					mujCustomDetail.putExtra("jeToMujPlaylist", true);
				else
					mujCustomDetail.putExtra("jeToMujPlaylist", false);
				// The stored id string is parsed with Integer.valueOf, which throws
				// NumberFormatException for a non-numeric id.
				mujCustomDetail.putExtra("cisloPlaylist", Integer.valueOf(playlistIds.get(position)));
				mujCustomDetail.putExtra("jeDjMod", djMod);
				mujCustomDetail.putExtra("playlistMod", playlistMod);
				mujCustomDetail.putExtra("jsemAdmin", mojePref.getString("jsemAdmin", "NE"));
				startActivity(mujCustomDetail);
			}
		});
	}

	// predplatne
	public void coMamJizPredplaceno() {
		// Posts the mail to api_endpoint_stage plus "hasBraintreeP". "OK" in "predplatne" maps to
		// mode 1, a missing value or "NENIKARTA" maps to -1, and anything else maps to 0. Request
		// errors are ignored.
		AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "")+"hasBraintreeP")
				.addBodyParameter("mail", mujMail)
				.setPriority(Priority.MEDIUM)
				.build()
				.getAsJSONObject(new JSONObjectRequestListener() {
					@Override
					public void onResponse(JSONObject response) {
						String predplacenoKomplet = response.optString("predplatne", "NENIKARTA");
						String price = response.optString("price", "0");
						// The strings in the "buttons" array become the purchase dialog's items in
						// the same order, so their positions decide the program that is chosen.
						JSONArray array = response.optJSONArray("buttons");
						String[] buttonArray = new String[array.length()];
						for(int i= 0;i<array.length();i++) {
							buttonArray[i] = array.opt(i).toString();
						}
						// bb karta s platbou
						if(predplacenoKomplet.equals("OK"))
							udelejAlertNaKoupeniPlaylistu(buttonArray, 1);
							// neni karta
						else if(predplacenoKomplet.equals("NENIKARTA"))
							udelejAlertNaKoupeniPlaylistu(buttonArray, -1);
						else
							udelejAlertNaKoupeniPlaylistu(buttonArray, 0);
					}

					@Override
					public void onError(ANError anError) {

					}

				});
	}

	/**
	 * Shared between building the purchase dialog and the purchase callback, which dismisses it.
	 */
	ProgressDialog dialogPlaceni;
	public void udelejAlertNaKoupeniPlaylistu(String[] predplatneButtons, final int predplaceno) {
		// Only a venue whose "typBaru" is "1" and which has no card gets the card-entry prompt;
		// modes 0 and 1 both get the purchase list.
		if(mojePref.getString("typBaru", "0").equals("1") && predplaceno == -1 && !isFinishing()) {
			AlertDialog.Builder jagerALertDialog1 = new AlertDialog.Builder(CustomPlaylistsActivity.this);
			jagerALertDialog1.setTitle(R.string.alert_jager_custom_title);
			jagerALertDialog1.setMessage(R.string.alert_jager_custom_message);
			jagerALertDialog1.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			jagerALertDialog1.setPositiveButton(R.string.alert_jager_zadat_kartu, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Opens WebViewSettings in card-entry mode, with an empty password extra.
					Intent mujAlertZadejteKartu = new Intent(CustomPlaylistsActivity.this, WebViewSettings.class);
					mujAlertZadejteKartu.putExtra("mujMail", mujMail);
					mujAlertZadejteKartu.putExtra("mojeHeslo", "");
					mujAlertZadejteKartu.putExtra("chciZadatKartu", true);
					mujAlertZadejteKartu.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(mujAlertZadejteKartu);
				}
			});
			jagerALertDialog1.create().show();
		} else {
			dialogPlaceni = new ProgressDialog(CustomPlaylistsActivity.this);
			dialogPlaceni.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialogPlaceni.setMessage(getString(R.string.loading_data_placeni));
			dialogPlaceni.setCancelable(true);

			AlertDialog.Builder jeAlert = new AlertDialog.Builder(CustomPlaylistsActivity.this);
			jeAlert.setTitle(R.string.kupovani_title)
					.setItems(predplatneButtons, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int which) {
							dialogPlaceni.show();
							String volba;
							// Item index 2 maps to programTri and index 1 to programDva; index 0
							// and any other index map to programJedna.
							if (which == 2)
								volba = "programTri";
							else if (which == 1)
								volba = "programDva";
							else
								volba = "programJedna";
							AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "")+"buyNewCP")
									.addBodyParameter("mail", mujMail)
									.addBodyParameter("heslo", mojeHeslo)
									.addBodyParameter("program", volba)
									.setPriority(Priority.MEDIUM)
									.build()
									.getAsJSONObject(new JSONObjectRequestListener() {
										@Override
										public void onResponse(JSONObject response) {
											// A missing or "NE" value in "r" means an account is
											// required, and "zruseno" means the subscription was
											// cancelled. Any other value counts as a purchase: the
											// lists are replaced and the grid is reloaded.
											String kupLi = response.optString("r", "NE");
											dialogPlaceni.dismiss();
											if (kupLi.equals("NE")) {
												hlaska(getString(R.string.potrebuji_BB_ucet), AppMsg.STYLE_CONFIRM);
											} else if (kupLi.equals("zruseno")) {
												hlaska(getString(R.string.predplatne_zruseno), AppMsg.STYLE_CONFIRM);
											} else {
												// The adapter reads these fields each time it is
												// called, so replacing the list objects is enough
												// for the grid to see them empty.
												playlistNazvy = new ArrayList<>();
												playlistCovers = new ArrayList<>();
												hlaska(getString(R.string.playlisty_koupeny), AppMsg.STYLE_INFO);
												playlistNazvy = new ArrayList<>();
												playlistCovers = new ArrayList<>();
												playlistTypes = new ArrayList<>();
												playlistIds = new ArrayList<>();
												progressBar.setVisibility(View.VISIBLE);
												adapter.notifyDataSetChanged();
												stahniPlaylisty();
											}
										}

										@Override
										public void onError(ANError anError) {

										}

									});

						}
					});
			// The dialog is shown only while the activity is not finishing.
			if (isFinishing()) {
				return;
			}
			jeAlert.create();
			jeAlert.show();
		}
	}

	/**
	 * Each call adds a new centred refresh icon. Tapping it removes that icon and starts
	 * stahniPlaylisty again.
	 */
	public void pridejButtonNaObnoveni() {

		if (isFinishing()) {
			return;
		}

		ImageView ivRefresh = new ImageView(this);
		ivRefresh.setImageResource(R.drawable.ic_refresh);
		ivRefresh.setClickable(true);
		ivRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				layoutNaListView.removeView(view);
				stahniPlaylisty();
			}
		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		ivRefresh.setLayoutParams(params);

		layoutNaListView.addView(ivRefresh);

	}

	/**
	 * The adapter reads the outer activity's lists directly. getItem and getItemId return fixed
	 * values because the click handler indexes playlistIds itself.
	 */
	public class GridAdapter extends BaseAdapter {
		private Context mContext;
		public GridAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return playlistTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View grid;

			// Cell size and padding are set only when a view is inflated; recycled views keep the
			// size they were given then.
			if (convertView == null) {
				grid = new View(mContext);
				LayoutInflater inflater = getLayoutInflater();
				grid = inflater.inflate(R.layout.custom_playlists_column, parent, false);
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					grid.setLayoutParams(new AbsListView.LayoutParams(width / 2, width / 2));
				} else {
					grid.setLayoutParams(new AbsListView.LayoutParams(width / 4, width / 4));
				}
				grid.setPadding(18, 18, 18, 18);
			} else {
				grid = convertView;
			}

			ImageView imageView = (ImageView) grid.findViewById(R.id.customImage1);
			TextView textView =  (TextView) grid.findViewById(R.id.customNazev);

			// cover1 holds comma-separated URLs and only the first is shown; for example
			// "a.jpg,b.jpg" displays "a.jpg".
			String[] finalCovery = playlistCovers.get(position).split(",");
			textView.setText(playlistNazvy.get(position));
			imageLoader.displayImage(finalCovery[0], imageView, options);

			return grid;
		}
	}

	// alert box
	public void hlaska(String co, AppMsg.Style jakyStyl) {
		// Skipped while finishing. Otherwise a sticky message is shown that the user dismisses by
		// tapping it.
		if (isFinishing()) {
			return;
		}
		AppMsg appMsgAlert = AppMsg.makeText(this, co, jakyStyl, R.layout.appmsg_sticky_layout);
		appMsgAlert.getView().setOnClickListener(new CancelAppMsg(appMsgAlert));
		appMsgAlert.show();
	}

	/**
	 * Keeps a reference to its message, but a tap cancels all AppMsg messages, not just that one.
	 */
	static class CancelAppMsg implements View.OnClickListener {
		private final AppMsg mAppMsg;

		CancelAppMsg(AppMsg appMsg) {
			mAppMsg = appMsg;
		}

		@Override
		public void onClick(View v) {
			AppMsg.cancelAll();
		}
	}
}
