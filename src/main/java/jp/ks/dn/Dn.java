/*
 * Hosts the game's native engine and acts as a bridge from it to Android features: callJava
 * receives a command name followed by a JSON object, dispatches it, and returns a string. Commands
 * open dialogs and store or review links, show and place banner and icon ads, post to or check
 * likes on Facebook, schedule alarms for local notifications, and send leaderboard scores.
 * Everything is reached through the static activity reference me, set in onCreate, so callJava
 * must not run before that. Asynchronous actions report through the static result code, which the
 * engine reads back with getResult or getFacebookResult.
 */
package jp.ks.dn;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.NewPermissionsRequest;
import com.facebook.Session.OpenRequest;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.basicinc.gamefeat.ranking.android.sdk.controller.GFRankingController;

import net.nend.android.NendAdIconLayout;
import net.nend.android.NendAdIconLoader;
import net.nend.android.NendAdIconView;
import net.nend.android.NendAdView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Dn extends Cocos2dxActivity {
	 /**
	  * Logs go under the engine activity's simple class name, not this subclass's.
	  */
	 private final static String TAG = Cocos2dxActivity.class.getSimpleName();
	 /**
	  * Set in onCreate and read by the static callJava and dispatchScene, which have no other way
	  * to reach the activity.
	  */
	 private static Dn me = null;
	 private static NendAdIconLayout nendIconLayout = null;
 	 /**
 	  * Counts icon ads received; pause and resume are only called on the icon layout once this is
 	  * at least 1.
 	  */
 	 private static int nendIconLoadedCnt = 0;

    static {
        // Loads the native engine library when the class is first loaded, before any activity code
        // can call into it.
        System.loadLibrary("cocos2dcpp");
    }

	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
	 	me = this;
    }

    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// Requests RGB 5-6-5 colour, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    public String getRString(String key) {
		// Looks up a string resource by its name at run time; the name must exist as a string
		// resource in this package.
		return getResources().getString(getResources().getIdentifier(key, "string", getPackageName()));
    }
    
    public int getRInteger(String key) {
		// The integer is kept as a string resource and parsed here, so a value that isn't a
		// decimal integer throws NumberFormatException.
		String value = getResources().getString(getResources().getIdentifier(key, "string", getPackageName()));
		return Integer.parseInt(value);
    }
    
	@Override
	public void init() {
		super.init();
		
		// 画面のアスペクト比を維持して、ゲーム画面の倍率を設定する
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		int dw = disp.getWidth();
		int dh = disp.getHeight();
		// Fits a 320x480 design area into the display by taking the smaller scale factor for both
		// axes. For a 720x1280 display, ws is 2.25 and hs about 2.67, so both become 2.25, and the
		// game area is 720x1080.
		float ws = dw / 320f;
		float hs = dh / 480f;
		if (ws < hs) { hs = ws; } else { ws = hs; }
		int w = (int)(320 * hs);
		int h = (int)(480 * hs);
		
        // The banner's parent is centred in the full content frame, and its child is sized to the
        // scaled game area and aligned to the bottom, so the banner sits at the bottom edge of the
        // game area rather than of the screen.
        FrameLayout contentFrame = (FrameLayout) findViewById(android.R.id.content);
		LinearLayout wrapLayout = new LinearLayout(this);
		wrapLayout.setGravity(Gravity.CENTER);
	    LinearLayout linearLayout = new LinearLayout(this);
	    // 端末の下に表示させる設定
	    linearLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	    String nendApiKey = getRString("nend_api_key");
	    int nendSpotId = getRInteger("nend_spot_id");
	    NendAdView nendAdView = new NendAdView(getApplicationContext(), nendSpotId, nendApiKey);
	    // linearLayoutにnendAdViewを追加
	    linearLayout.addView(nendAdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    // 広告読み込み開始
	    nendAdView.loadAd();
	    wrapLayout.addView(linearLayout, new LinearLayout.LayoutParams(w, h));
		// Cocos2dxGLSurfaceViewの前面に表示する
		contentFrame.addView(wrapLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

	    // Nend Icon
        FrameLayout iconContentFrame = (FrameLayout) findViewById(android.R.id.content);
	    // The icons use an absolute layout so setNendIconPosY can later move them to exact pixel
	    // positions.
	    AbsoluteLayout absoluteLayout = new AbsoluteLayout(this);
	    // Cocos2d-x描画用グルサーフェースの前面に絶対アウトレイアウト追加
	    iconContentFrame.addView(absoluteLayout);
        // apiKeyとなるplatformKeyを設定
        nendApiKey = getRString("nend_api_key_icon");
        // Icon設定
        nendSpotId = getRInteger("nend_spot_id_icon");
        // This count must match the one in setNendIconPosY, because both derive the icon row's
        // width from it.
        int iconCount = 3;

        // 任意の指定位置にアプリアイコンを配信するアイコンレイアウトを生成
        NendAdIconLayout iconLayout = new NendAdIconLayout(getApplicationContext(), nendSpotId, nendApiKey, iconCount);
        // 広告の受信完了イベントを登録
        iconLayout.setOnReceiveLisner(new NendAdIconLoader.OnReceiveListner() {
            @Override
            public void onReceiveAd(NendAdIconView view) {
            	nendIconLoadedCnt++;
            }
        });
	    // 絶対レイアウトにアイコンレイアウト追加
	    int iw = (int)(75f * ws) * iconCount;
	    int ih = (int)(75f * ws);
	    int ix = 0;
	    int iy = 0;
	    // Placed at the top-left until setNendIconPosY repositions it.
	    absoluteLayout.addView(iconLayout, new AbsoluteLayout.LayoutParams(iw, ih, ix, iy));
	    // 広告読み込み開始
	    iconLayout.loadAd();
	    nendIconLayout = iconLayout;

	    // The icons start hidden; the engine shows them through the setNendIconVisible command.
	    setNendIconVisible(false);
	}

    private JSONObject getArgsAsJSON(String nameAndArgs) throws JSONException {
    	// Everything from the first '{' onward is parsed as one JSON object.
    	int argsLocation = nameAndArgs.indexOf("{");
    	String args = nameAndArgs.substring(argsLocation);
    	return (JSONObject) new JSONTokener(args).nextValue();
    }
    
    /**
     * Flattens the JSON arguments into strings keyed by name. On a parse error the trace is
     * printed and an empty or partial map is returned, so lookups give null.
     */
    private Map<String, String> getArgsAsMap(String nameAndArgs) {
    	Map<String, String> argsMap = new HashMap<String, String>();
    	try {
			JSONObject args = getArgsAsJSON(nameAndArgs);
			for (@SuppressWarnings("rawtypes") Iterator it = args.keys(); it.hasNext();) {
				String name = (String) it.next();
				argsMap.put(name, args.getString(name));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return argsMap;
    }
    
    
	/**
	 * Expects a command name directly followed by a JSON object, such as a name and then
	 * {"url":"..."}; the text before the first '{' is the name and must contain that brace.
	 * Returns an empty string for every command except the two result queries.
	 */
	public static String callJava(String nameAndArgs) {
		String ret = "";

		int argsLocation = nameAndArgs.indexOf("{");
    	String name = nameAndArgs.substring(0, argsLocation);
    	Map<String, String> json = me.getArgsAsMap(nameAndArgs);
		/* ------------------- */
		/*         共通        */
		/* ------------------- */
		if (name.equals("getResult")) {
			// Returns the last status code as text: 0 after a reset or while waiting, 1 on
			// success, -1 when the page like is not found, -2 on failure.
			ret = String.valueOf(result);
		} else if (name.equals("openArtistYesNoDialog")) {
			me.openArtistYesNoDialog();
		} else if (name.equals("launchArtist")) {
			me.launchArtist();
		} else if (name.equals("openReviewDialog")) {
			me.openReviewDialog();
		} else if (name.equals("launchUrl")) {
			me.launchUrl(json.get("url"));

		} else if (name.equals("openTweetDialog")) {
			me.openTweetDialog(json.get("tweet"));
		} else if (name.equals("openOkDialog")) {
			me.openOkDialog(json.get("title"), json.get("msg"));

		} else if (name.equals("setNendIconVisible")) {
			me.setNendIconVisible(Boolean.parseBoolean(json.get("flag")));
		} else if (name.equals("setNendIconOpacity")) {
			me.setNendIconOpacity(Float.parseFloat(json.get("opacity")));
		} else if (name.equals("setNendIconPosY")) {
			me.setNendIconPosY(Integer.parseInt(json.get("posY")));
	
		} else if (name.equals("launchFacebookPage")) {
			me.launchFacebookPage();
		} else if (name.equals("getFacebookResult")) {
			ret = String.valueOf(result);
		} else if (name.equals("sendFacebookPageLike")) {
			me.sendFacebookPageLike();
		} else if (name.equals("postFacebookMsg")) {
			me.postFacebookMsg(json.get("msg"));
	
		} else if (name.equals("cancelLocalNotification")) {
			me.cancelLocalNotification(Integer.parseInt(json.get("tag")));
		} else if (name.equals("setLocalNotification")) {
			// The date argument is an absolute time in epoch seconds. The delay handed on is its
			// difference from now; a past date gives a negative delay.
			Calendar date = Calendar.getInstance();
			long curSec = date.getTimeInMillis() / 1000;
			long dateSec = Integer.parseInt(json.get("date"));
			me.showLocalNotification(json.get("msg"), (int)(dateSec - curSec), Integer.parseInt(json.get("tag")), false);
		} else if (name.equals("setLocalNotificationEveryDay")) {
			// Splits seconds since midnight into a local time. For 34245: hour 34245/3600 = 9,
			// minute (34245/60)%60 = 30, second 34245%60 = 45, giving 9:30:45.
			int dateInDay = Integer.parseInt(json.get("dateInDay"));
			int h = (dateInDay / 3600) % 24;
			int m = (dateInDay / 60) % 60;
			int s = dateInDay % 60;
			Calendar date = Calendar.getInstance();
			long curSec = date.getTimeInMillis() / 1000;
			date.set(Calendar.HOUR_OF_DAY, h);
			date.set(Calendar.MINUTE, m);
			date.set(Calendar.SECOND, s);
			// Same-day target in epoch seconds. If it is not later than now, 86400 seconds are
			// added so the first alarm fires tomorrow.
			long dateSec = date.getTimeInMillis() / 1000;
			// 指定時刻を過ぎていれば翌日にする
			if (dateSec <= curSec) {
				dateSec += 60 * 60 * 24;
			}
			me.showLocalNotification(json.get("msg"), (int)(dateSec - curSec), Integer.parseInt(json.get("tag")), true);
		} else if (name.equals("setBadgeCnt")) {
	
		} else if (name.equals("sendScoreToLeaderbord")) {
			me.sendScoreToLeaderbord(json.get("lbid"), json.get("score"));
		} else if (name.equals("showLeaderbord")) {
			me.showLeaderbord(json.get("lbid"));
		} else {
			Log.v(TAG, "not found command!!!! " + nameAndArgs);
		}

		return ret;
	}

	/**
	 * Shared status code written by the launch and Facebook methods, partly from callbacks and a
	 * background thread, and read by the engine through callJava.
	 */
	static int result = 0;

	/**
	 * Sets result to 1 if an activity was started, or to -2 if the URI could not be parsed or
	 * nothing handles it.
	 */
	public void launchUrl(final String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			me.startActivity(i);
			result = 1;
		} catch (Exception e) {
			result = -2;
		}
	}

	public void openArtistYesNoDialog() {
		Runnable dialog = new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(me);
				alertDialogBuilder.setTitle(getRString("GoArtistGameTitle"));
				alertDialogBuilder.setMessage(getRString("GoArtistGameMsg"));
				alertDialogBuilder.setPositiveButton(
						getRString("GoArtistGameYes"), new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						me.launchArtist();
					}
				});
				alertDialogBuilder.setNegativeButton(
						getRString("GoArtistGameNo"), new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialogBuilder.show();
			}
		};
		// Dialogs must be built and shown on the UI thread, so the builder runs inside a posted
		// Runnable.
		runOnUiThread(dialog);
	}

	public void launchArtist() {
		String marketUri = "market://search?q=pub:Sample+Publisher";
		launchUrl(marketUri);
	}

	public void openReviewDialog() {
		// Opens this app's own store page through the market URI scheme.
		String marketUri = String.format("market://details?id=%s", me.getPackageName());
		launchUrl(marketUri);
	}

	public void openTweetDialog(String tweet) {
		String url = String.format("https://twitter.com/intent/tweet?text=%s", tweet);
		// Only '#' is escaped, so hashtags stay in the text instead of starting a URL fragment.
		// For example, "hi #tag" becomes text=hi %23tag.
		url = url.replaceAll("#", "%23");

		launchUrl(url);
	}

	public void openOkDialog(final String title, final String msg) {
		Runnable dialog = new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(me);
				alertDialogBuilder.setTitle(title);
				alertDialogBuilder.setMessage(msg);
				alertDialogBuilder.setPositiveButton("OK", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialogBuilder.show();
			}
		};
		runOnUiThread(dialog);
	}

	/**
	 * Called with the engine's y coordinate. The row is centred horizontally within the scaled
	 * game area, and posY, scaled and halved, is added below the game area's top letterbox margin.
	 */
	public void setNendIconPosY(final float posY) {
		Runnable task = new Runnable() {
			public void run() {
				int iconCount = 3;
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display disp = wm.getDefaultDisplay();
				int dw = disp.getWidth();
				int dh = disp.getHeight();
				float ws = dw / 320f;
				float hs = dh / 480f;
				if (ws < hs) { hs = ws; } else { ws = hs; }
				int w = (int)(320 * hs);
				int h = (int)(480 * hs);
				int iw = (int)(75f * ws) * iconCount;
			    int ih = (int)(75f * ws);
			    // On a 720x1280 display: the game area is 720x1080 and the row 504 wide, so x = 0
			    // + 108 = 108, and y = 100 + posY*2.25/2. A posY of 400 gives 550.
			    int ix = (dw - w) / 2 + (w - iw) / 2;
			    int iy = (dh - h) / 2 + (int)(posY * hs / 2f);
			    // Touches the view, so it must run on the UI thread, and nendIconLayout must
			    // already be set by init.
			    nendIconLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(iw, ih, ix, iy));
			}
		};
		runOnUiThread(task);
	}
	
	public void setNendIconVisible(final boolean flag) {
		Runnable task = new Runnable() {
			public void run() {
				if (flag) {
					// Pausing or resuming is skipped until at least one icon ad has arrived;
					// visibility is changed either way.
					if (1 <= nendIconLoadedCnt) {
						nendIconLayout.resume();
					}
					nendIconLayout.setVisibility(View.VISIBLE);
				} else {
					if (1 <= nendIconLoadedCnt) {
						nendIconLayout.pause();
					}
					nendIconLayout.setVisibility(View.INVISIBLE);
				}
			}
		};
		runOnUiThread(task);
	}

	public void setNendIconOpacity(final float opacity) {
		Runnable task = new Runnable() {
			public void run() {
				// Sets the view's alpha, from 0 for transparent to 1 for opaque.
				nendIconLayout.setAlpha(opacity);
			}
		};
		runOnUiThread(task);
	}

	public void launchFacebookPage() {
		String facebookPageId = me.getRString("facebook_page_id");
		String facebookPageUrl = me.getRString("facebook_page_url");

		// Tries the Facebook app's profile URI first. If no app handles it, startActivity throws
		// and the web page URL is opened instead. Neither path changes result.
		String facebookPageIdUrl = "fb://profile/" + facebookPageId;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookPageIdUrl));
			me.startActivity(intent);
        } catch (Exception e) {
            me.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookPageUrl)));
        }
	}

	public static void dispatchScene(String name) {
		EasyTracker easyTracker = EasyTracker.getInstance(me);

		// Sets the screen name parameter on the tracker so the app-view hit that follows is
		// recorded under this scene name.
		easyTracker.set("&cd", name);

		easyTracker.send(MapBuilder.createAppView().build());
	}
	
	public int getResult() {
		Log.v(TAG, "result " + result);
		return result;
	}

	/* ------------------- */
	/*       Facebook      */
	/* ------------------- */

    public void postFacebookMsg(String msg) {
    	// Reset so the engine can poll until a callback sets 1 or -2.
    	result = 0;
    	
    	// First makes sure a session is open for reading; once it is,
    	// _checkPermissionAndPostFacebookMsg asks for publish permission if needed and then posts.
    	Session session = createFacebookSession();
 
        if (!session.isOpened()) {
          StatusCallback callback = new StatusCallback() {
              @Override
              public void call(Session session, SessionState state,
                      Exception exception) {
                  // OPENING is an intermediate state, so the callback stays registered. Any other
                  // state removes it, so it acts only once.
                  if (SessionState.OPENING == state) {
                      Log.v(TAG, "opening!!! " + state);
                  } else {
                      session.removeCallback(this);
                      if (exception != null) {
                      	  Log.v(TAG, "error!!!! ", exception);
                      	  result = -2;
                      } else if (SessionState.OPENED == state
                      		|| SessionState.OPENED_TOKEN_UPDATED == state) {
                      	Log.v(TAG, "success!!! " + state);
                      	
                      	_checkPermissionAndPostFacebookMsg(msg);
                      } else {
                      	Log.v(TAG, "other!!! " + state);
                      	result = -2;
                      }
                  }
              }
          };
 
          // Starts the login flow; its outcome comes back through onActivityResult, which forwards
          // it to the session, which in turn calls this callback.
          session.openForRead(new OpenRequest(me).setCallback(callback));
        } else {
        	_checkPermissionAndPostFacebookMsg(msg);
        }
    	
    }

    public void _checkPermissionAndPostFacebookMsg(final String msg) {
    	Session session = Session.getActiveSession();
        final String[] PERMISSION_ARRAY_PUBLISH = {"publish_actions"};
        List<String> permissionList = Arrays.asList(PERMISSION_ARRAY_PUBLISH);
    	// Posts immediately if publish_actions was already granted. Otherwise it requests that
    	// permission and posts from the status callback once the session reports OPENED or
    	// OPENED_TOKEN_UPDATED.
    	if (session.getPermissions().containsAll(permissionList)) {
    		
    		_postFacebookMsg(msg);
    		
    	} else {
        	final StatusCallback callback = new StatusCallback() {
    			@Override
    			public void call(Session session, SessionState state,
                        Exception exception) {
	                  if (SessionState.OPENING == state) {
	                      Log.v(TAG, "opening!!! " + state);
	                  } else {
	                      session.removeCallback(this);
	                      if (exception != null) {
	                      	  Log.v(TAG, "error!!!! ", exception);
	                      	  result = -2;
	                      } else if (SessionState.OPENED == state
	                      		|| SessionState.OPENED_TOKEN_UPDATED == state) {
	                      	Log.v(TAG, "success!!! " + state);
	                      	
	                      	_postFacebookMsg(msg);
	                      } else {
	                      	Log.v(TAG, "other!!! " + state);
	                      	result = -2;
	                      }
	                  }
    			}
    		};
    		// The callback is added before the request so the resulting state change is not
    		// missed.
    		session.addCallback(callback);
    		session.requestNewPublishPermissions(new NewPermissionsRequest(this, permissionList));
        }
    }
    
    public void _postFacebookMsg(final String msg) {
        Session session = Session.getActiveSession();
      	Request.Callback callback = new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                Log.v(TAG, response.toString());
                if (response.getError() == null) {
                	// Any response without an error counts as success.
                	result = 1;
                } else {
                	result = -2;
                }
            }
        };

        String graphPath = "me/feed";
        Bundle params = new Bundle();
        // The post carries the configured page link and display name alongside the user's message.
        params.putString("link", getRString("facebook_page_url"));
        params.putString("name", getRString("facebook_display_name"));
        params.putString("message", msg);

        Request request = new Request(session, graphPath, params, HttpMethod.POST, callback);
        
        final List<Request> requests = new ArrayList<Request>();
        requests.add(request);
        
      // executeBatchAndWait blocks until the request completes, so it runs on its own thread:
      // Android refuses network calls on the UI thread, where the status callbacks run.
      new Thread(new Runnable() {
      	public void run() {
      		Request.executeBatchAndWait(requests);
      	}
      }).start();
    }

    /**
     * Like postFacebookMsg, but after opening the session it checks whether the user likes the
     * configured page; no publish permission is requested.
     */
    public void sendFacebookPageLike() {
    	result = 0;
    	
    	Session session = createFacebookSession();

        if (!session.isOpened()) {
          StatusCallback callback = new StatusCallback() {
              @Override
              public void call(Session session, SessionState state,
                      Exception exception) {
                  if (SessionState.OPENING == state) {
                      Log.v(TAG, "opening!!! " + state);
                  } else {
                      session.removeCallback(this);
                      if (exception != null) {
                      	  Log.v(TAG, "error!!!! ", exception);
                      	  result = -2;
                      } else if (SessionState.OPENED == state
                      		|| SessionState.OPENED_TOKEN_UPDATED == state) {
                      	Log.v(TAG, "success!!! " + state);
                      	
                      	sendFacebookLike();
                      } else {
                      	Log.v(TAG, "other!!! " + state);
                      	result = -2;
                      }
                  }
              }
          };
 
          session.openForRead(new OpenRequest(me).setCallback(callback));
        } else {
        	sendFacebookLike();
        }
    }
    
    public void sendFacebookLike() {
        Session session = Session.getActiveSession();
      	Request.Callback callback = new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                Log.v(TAG, response.toString());
                String facebookPageId = me.getRString("facebook_page_id");
                try {
                	GraphObject go = response.getGraphObject();
                	// Takes the data array of the response and looks for an entry whose id equals
                	// the configured page id. A match sets 1, no match sets -1, and a missing
                	// graph object or data field throws and sets -2.
                	JSONArray arr = go.getInnerJSONObject().getJSONArray("data");
                	for (int i = 0; i < arr.length(); i++) {
                		String id = arr.getJSONObject(i).getString("id");
                		Log.v(TAG, "id!!!!!!!!!!!!" + id);
                		if (id.equals(facebookPageId)) {
                			result = 1;
                			Log.v(TAG, "get!!!!!!!!!!!!");
                			return;
                		}
                	}
                	Log.v(TAG, "not get!!!!!!!!!!!!");
                	result = -1;
                } catch (Exception e) {
                	e.printStackTrace();
                	result = -2;
                }
            }
        };

        String facebookPageId = me.getRString("facebook_page_id");
        // The request is a GET of the user's likes, filtered to this page id, so the data array
        // holds at most that page when it is liked.
        String graphPath = "me/likes/" + facebookPageId;

        Request request = new Request(session, graphPath, null, HttpMethod.GET, callback);
        
        final List<Request> requests = new ArrayList<Request>();
        requests.add(request);
        
      // Off the UI thread, as in _postFacebookMsg.
      new Thread(new Runnable() {
      	public void run() {
      		Request.executeBatchAndWait(requests);
      	}
      }).start();
    }
    
    private Session createFacebookSession() {
    	String facebookAppId = me.getRString("facebook_app_id");

		Session activeSession = Session.getActiveSession();
		
		// Reuses the active session unless there is none or it is closed; otherwise it builds a
		// new one with the configured app id and makes it active.
		if (activeSession != null && !activeSession.getState().isClosed()) {
			Log.v(TAG, "already session");
		} else {
			Log.v(TAG, "create session");
			activeSession = new Session.Builder(me).setApplicationId(facebookAppId).build();
			Session.setActiveSession(activeSession);
		}
		
		return activeSession;
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "onActivityResult");
		Session session = Session.getActiveSession();
		// Hands login and permission results to the active session, which drives the
		// StatusCallbacks registered by the Facebook methods.
		if (session.onActivityResult(this, requestCode, resultCode, data)) {
			if (session.getState().isOpened()) {
				
			}
		}
	}
	
	/* ------------------- */
	/*         Push        */
	/* ------------------- */
	
    public void showLocalNotification(String message, int interval, int tag, boolean everyDay) {
    	Log.v(TAG, "showLocalNotification");
    	PendingIntent sender = getPendingIntent(message, tag);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.add(Calendar.SECOND, interval);

        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        if (everyDay) {
        	am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
        } else {
        	am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        }
    }
     
    public void cancelLocalNotification(int tag) {
    	Log.v(TAG, "cancelLocalNotification");
    	// The message is null here. Matching ignores extras, so an intent with the same receiver
    	// and request code tag finds and cancels the alarm set by showLocalNotification.
    	PendingIntent sender = getPendingIntent(null, tag);
    	AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        am.cancel(sender);
    }
    
    private PendingIntent getPendingIntent(String message, int tag) {
    	Intent i = new Intent(getApplicationContext(),LocalNotificationReceiver.class);
        i.putExtra("notification_id", tag); 
        i.putExtra("message", message); 
         
        // The tag serves as the request code, so each tag has its own pending intent. Scheduling
        // the same tag again replaces the extras and, through AlarmManager, the earlier alarm.
        return PendingIntent.getBroadcast(this, tag, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }    
 
	/* ------------------- */
	/*         Game        */
	/* ------------------- */
	
	public void sendScoreToLeaderbord(String lbid, String score) {
		// Sends one score to one board as single-element arrays; both values stay strings as
		// received.
		String[] gameIds = {lbid};
		String[] scores = {score};

		GFRankingController appController = GFRankingController.getIncetance(this);
		appController.sendScore(gameIds, scores);
	}
	
	public void showLeaderbord(String lbid) {
		GFRankingController.show(this, lbid);
	}
}
