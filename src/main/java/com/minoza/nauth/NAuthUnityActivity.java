/*
 * Connects the Unity player activity to Google sign-in, Google Play Games achievements, Facebook
 * login and app events, the advertising ID and Android runtime permissions. Public methods that
 * take a callback ID store it in a static field. The outcome is later reported, often from an
 * asynchronous task listener, through UnitySenderMessage.SendUnityMessage under the method's name.
 * Until InitNAuth builds the Google and Facebook clients, the login, logout and achievement calls
 * only send an error back. Activity results return through onActivityResult: Google sign-in
 * results go to GoogleSignResult and every result goes to the Facebook callback manager, while
 * permission answers return through onRequestPermissionsResult. The shared state includes the
 * signed-in Google account, the Facebook token, the Play Games sign-in flag and a cached list of
 * unlocked achievement IDs.
 */
package com.minoza.nauth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.LoginStatusCallback;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends UnityPlayerActivity so the Unity player runs inside this activity; each overridden
 * lifecycle and result method also calls the base class.
 */
public class NAuthUnityActivity extends UnityPlayerActivity {
	/**
	 * Static, so the value is shared by all instances. It stays empty until GoogleADIDTask
	 * finishes, and the task stores whatever it got back, including null after a failed lookup.
	 */
	private static String strGoogleADID = "";
	private GoogleSignInClient mGoogleAuthClient = null;
	private GoogleSignInAccount mGoogleAuthAccount = null;
	/**
	 * Request code given to startActivityForResult for the Google sign-in intent; onActivityResult
	 * passes a result on to GoogleSignResult only when it carries this code.
	 */
	private static final int RC_SIGN_IN = 9001;
	private static final String SIGN_IN = "SIGN_IN";
	private static String strSignMethod = SIGN_IN;
	private GamesSignInClient mGooglePlayGameAuthClient = null;
	private AchievementsClient mAchievementsClient = null;
	private static String strGooglePlayGamesPlayerID = "";
	/**
	 * Set to true only when the Play Games authentication check succeeds; the player ID getter and
	 * every achievement method refuse to act while it is false.
	 */
	private boolean IsSignedGooglePlayService = false;
	/**
	 * IDs of achievements known to be unlocked. CheckCompletedAchievementList refills it, and it
	 * grows when a standard achievement is unlocked here, so later increment or set calls on that
	 * ID are refused without loading from the network.
	 */
	private ArrayList<String> mCompletedAchievementList = null;
	private static Integer mNativeCallbackID = -1;
	/**
	 * Shared by Google and Facebook login, logout and revoke. Each call overwrites it and the
	 * asynchronous replies read it when they fire, so a reply carries whichever ID was stored
	 * last.
	 */
	private static int mLoginCallbackID = -1;
	/**
	 * Callback ID for the achievement calls, read by their asynchronous listeners in the same way
	 * as the login ID.
	 */
	private static int mGPGCallbackID = -1;
	private static final int RC_PLAYGAME_ACHIEVEMENT = 9003;
	private CallbackManager mFacebookCallbackManager;
	private AccessToken mFacebookAccessToken;
	/**
	 * Reference to this activity used by the Runnable that SetFBActiveAPP posts to the main
	 * looper.
	 */
	private NAuthUnityActivity currentActivity;
	private static final int RC_PERMISSIONS = 101;
	/**
	 * Callback ID of the latest RequestPermission call, used when onRequestPermissionsResult sends
	 * its reply.
	 */
	private static int mPermissionCallbackID = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Util.LogD("NAuthUnityActivity : onCreate");
		super.onCreate(savedInstanceState);
		// Static fields outlive the activity instance, so they are reset here together with the
		// instance fields. A recreated activity therefore has no clients, no account, no
		// advertising ID and callback IDs of -1 until InitNAuth runs again.
		strGoogleADID = "";
		mGoogleAuthClient = null;
		mGoogleAuthAccount = null;
		mGooglePlayGameAuthClient = null;
		mAchievementsClient = null;
		strGooglePlayGamesPlayerID = "";
		IsSignedGooglePlayService = false;
		mCompletedAchievementList = new ArrayList<String>();
		mFacebookCallbackManager = null;
		mFacebookAccessToken = null;
		currentActivity = this;
		mNativeCallbackID = -1;
		mLoginCallbackID = -1;
		mGPGCallbackID = -1;
		mPermissionCallbackID = -1;
	}

	@Override protected void onDestroy () {
		// Removes the Unity player's child views and quits the player before the base class
		// finishes destroying the activity.
		mUnityPlayer.removeAllViews();
		mUnityPlayer.quit();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Util.LogD("NAuthUnityActivity : onActivityResult" + " : requestCode: " + requestCode + " resultCode: " + resultCode);

		super.onActivityResult(requestCode, resultCode, data);

		// Both handlers can run for the same result: the Google one runs only for RC_SIGN_IN, and
		// the Facebook manager gets every result once FacebookAuthInit has created it.
		if((mGoogleAuthClient != null) && (requestCode == RC_SIGN_IN))
			GoogleSignResult(requestCode, resultCode, data);

		if(mFacebookCallbackManager != null)
			mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	// 기본값 -1이다
	public void SetNativeEventReceiver(Integer nCallbackID)
	{
		mNativeCallbackID = nCallbackID;
	}

	public void InitNAuth(String strProviders, boolean isLogEnable)
	{
		Util.SetLogEnable(isLogEnable);

		// Providers are given as one comma-separated string, for example "google,facebook".
		String[] strProviderList = strProviders.split(",");

		int length = strProviderList.length;
		// split drops trailing empty strings, so an input made only of commas such as ",," gives
		// length 0 and returns here. An empty string gives one empty entry, which matches neither
		// provider.
		if(length <= 0)
		{
			Util.LogD("NAuth : Init"  + ": strProviders is null");
			return;
		}

		for(String strProvider : strProviderList)
		{
			// Each entry is lowercased and matched by substring, so "Google" and " google" both
			// start Google setup. A repeated provider repeats its setup: GoogleAuthInit skips
			// clients it already built, but FacebookAuthInit creates a new callback manager each
			// time.
			if(strProvider.toLowerCase().contains("google"))
				GoogleAuthInit();

			if(strProvider.toLowerCase().contains("facebook"))
				FacebookAuthInit(true,isLogEnable);
		}
	}

	public void GoogleAuthInit()
	{
		if(mGoogleAuthClient == null)
		{
			// The "default_web_client_id" value is read through Util.GetString and used as the
			// client ID for which an ID token is requested, along with the email.
			String strGoogleIDToken = Util.GetString(this, "default_web_client_id");
			Util.LogD("NAuthUnityActivity : GoogleAuthInit" + " : default_web_client_id -> " + strGoogleIDToken);

			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(strGoogleIDToken).requestEmail().build();
			mGoogleAuthClient = GoogleSignIn.getClient(this, gso);
			mGoogleAuthAccount = null;
		}
		else
			Util.LogD("NAuthUnityActivity : GoogleAuthInit" + " : mGoogleAuthClient is already");

		// Play Games and the advertising ID are set up only when Play services reports SUCCESS.
		// Otherwise the sign-in client above still exists, but mGooglePlayGameAuthClient stays
		// null and every achievement call replies with an error.
		if(IsGooglePlayServiceAvailable(getApplicationContext()) == true)
		{
			if(mGooglePlayGameAuthClient == null)
			{
				// The null check above makes this run once per activity: it initialises the SDK,
				// resets the Play Games state, then asks whether the player is already
				// authenticated.
				PlayGamesSdk.initialize(this);
				mGooglePlayGameAuthClient = PlayGames.getGamesSignInClient(this);
				mAchievementsClient = null;
				IsSignedGooglePlayService = false;
				strGooglePlayGamesPlayerID = "";

				CheckGooglePlayGamesSignIn();
			}
			else
				Util.LogD("NAuthUnityActivity : GoogleAuthInit" + " : mGooglePlayGameAuthClient is already");

			// The advertising ID lookup runs only while no ID is stored (empty, or null after a
			// failed lookup), and only when Play services is available.
			if(strGoogleADID == null || strGoogleADID.equals("")) {
				// The lookup runs on a pool thread, so GetGoogleADID returns the empty string
				// until onPostExecute stores the result.
				new GoogleADIDTask(getApplicationContext()).executeOnThreadPool();
			}
		}
		else
			Util.LogD("NAuthUnityActivity : GoogleAuthInit" + " : Is not Supported is GooglePlayService");
	}

	public void GoogleLogin(int nCallbackID, boolean bSilently)
	{
		Util.LogD("NAuthUnityActivity : GoogleLogin" + " : callbackID: " + nCallbackID + ", bSilently: " + bSilently);
		mLoginCallbackID = nCallbackID;

		if(mGoogleAuthClient != null)
		{
			// A failed silent attempt falls back to the interactive flow, and the reply then comes
			// from GoogleSignResult after the sign-in screen closes.
			if(bSilently == true)
				GoogleSignInSilently();
			else
				GoogleSignInInteractive();
		}
		else
		{
			Util.LogD("NAuthUnityActivity : GoogleLogin" + " : mGoogleAuthClient is null");
			// No task is started, so the error reply, with code 100, goes out at once.
			UnitySenderMessage.SendUnityMessage("GoogleLogin",mLoginCallbackID,100,"mGoogleAuthClient is null");
		}
	}

	public void GoogleLogout(int nCallbackID)
	{
		Util.LogD("NAuthUnityActivity : GoogleLogout" + " : callbackID: " + nCallbackID);
		mLoginCallbackID = nCallbackID;

		if(mGoogleAuthClient != null)
		{
			// The listener does not inspect the task, so the account is cleared and the success
			// reply sent whether or not signOut succeeded.
			mGoogleAuthClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					mGoogleAuthAccount = null;
					UnitySenderMessage.SendUnityMessage("GoogleLogout",mLoginCallbackID);
				}
            });
		}
		else
		{
			Util.LogD("NAuthUnityActivity : GoogleLogout" + " : mGoogleAuthClient is null");
			UnitySenderMessage.SendUnityMessage("GoogleLogout",mLoginCallbackID,100,"mGoogleAuthClient is null");
		}
	}

	public void GoogleSignRevoke(int nCallbackID)
	{
		Util.LogD("NAuthUnityActivity : GoogleSignRevoke" + " : callbackID: " + nCallbackID);
		mLoginCallbackID = nCallbackID;

		if(mGoogleAuthClient != null)
		{
			// As with logout, the account is cleared and the reply sent without checking whether
			// revokeAccess succeeded.
			mGoogleAuthClient.revokeAccess().addOnCompleteListener(this, new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					mGoogleAuthAccount = null;
					UnitySenderMessage.SendUnityMessage("GoogleSignRevoke",mLoginCallbackID);
				}
            });
		}
		else
		{
			Util.LogD("NAuthUnityActivity : GoogleSignRevoke" + " : mGoogleAuthClient is null");
			UnitySenderMessage.SendUnityMessage("GoogleSignRevoke",mLoginCallbackID,100,"mGoogleAuthClient is null");
		}
	}

	private void GoogleSignInSilently()
	{
		// silentSignIn reuses an earlier Google sign-in without showing any screen.
		mGoogleAuthClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
			@Override
			public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
				if (task.isSuccessful()) {
                    Util.LogD("NAuthUnityActivity : GoogleSignInSilently Success!");

					// getResult is read only after isSuccessful, so it returns the account instead
					// of throwing.
					mGoogleAuthAccount = task.getResult();
					SendGoogleSignInCallback();
				} else {
                    Util.LogD("NAuthUnityActivity : GoogleSignInSilently Failed!");
					GoogleSignInInteractive();
				}
			}
		});
	}

	private void GoogleSignInInteractive()
	{
        Util.LogD("NAuthUnityActivity : GoogleSignInInteractive");

		// Signs out first and starts the sign-in intent only after that completes, so any cached
		// account is cleared before the screen opens. The result returns through onActivityResult
		// under RC_SIGN_IN.
		mGoogleAuthClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            	mGoogleAuthAccount = null;
            	Intent signInIntent = mGoogleAuthClient.getSignInIntent();
            	startActivityForResult(signInIntent, RC_SIGN_IN);            	
            }
        });
	}

	private void SendGoogleSignInCallback()
	{
		if(mGoogleAuthAccount != null)
		{
			// The reply object holds provider, id, email, id_token and an access_token that is
			// always empty for Google. JSONObject.put with a null value removes the key, so a null
			// email or ID token leaves that field out.
			JSONObject jsonLogin = new JSONObject();
			try {
				jsonLogin.put("provider","google");
				jsonLogin.put("id",mGoogleAuthAccount.getId() );
				jsonLogin.put("email",mGoogleAuthAccount.getEmail());
				jsonLogin.put("id_token",mGoogleAuthAccount.getIdToken());
				jsonLogin.put("access_token","");

			} catch (JSONException e) {
				Util.LogD("NAuthUnityActivity: SendGoogleSignInCallback" + " : JSONException: " + e.getMessage());
				// When building the JSON fails, no reply is sent for this login.
				return;
			}

			UnitySenderMessage.SendUnityMessage("GoogleLogin",mLoginCallbackID,jsonLogin);
		}
		else {
			// Reached only when no account is stored.
			UnitySenderMessage.SendUnityMessage("GoogleLogin", mLoginCallbackID, 100, "mGoogleAuthClient is null");
		}
	}

	public String GetGoogleIDToken() {
		String strIDToken = "";

		if(mGoogleAuthAccount == null)
			Util.LogD("NAuthUnityActivity : GetGoogleIDToken" + " : mGoogleAuthAccount is null");
		else
		{
			// A null or expired account gives the empty string. A current account can still return
			// null from getIdToken, and the log line below treats that as empty too.
			if(mGoogleAuthAccount.isExpired() == false)
				strIDToken = mGoogleAuthAccount.getIdToken();
			else
				Util.LogD("NAuthUnityActivity : GetGoogleIDToken" + " : mGoogleAuthAccount isExpired");
		}

		// 토큰 값 자체는 로그에 남기지 않는다
        Util.LogD("NAuthUnityActivity : GetGoogleIDToken : " + ((strIDToken == null || strIDToken.isEmpty()) ? "empty" : "received"));
		return strIDToken;
	}

	public void GoogleSignResult(int requestCode, int resultCode, Intent data)
	{
		if((mGoogleAuthClient != null) && (requestCode == RC_SIGN_IN))
		{
			// getResult(ApiException.class) rethrows a failed or cancelled sign-in as
			// ApiException, and its status code becomes the error code in the reply.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try
			{
				mGoogleAuthAccount = task.getResult(ApiException.class);

				SendGoogleSignInCallback();
			} catch (ApiException e)
			{
				Util.LogD("NAuthUnityActivity : onActivityResult" + " : Google sign in failed -> " + e);

				UnitySenderMessage.SendUnityMessage("GoogleLogin",mLoginCallbackID,e.getStatusCode(),e.getMessage());
			}
		}
	}

	public void CheckGooglePlayGamesSignIn()
	{
		if(mGooglePlayGameAuthClient != null)
		{
			mGooglePlayGameAuthClient
				.isAuthenticated()
				.addOnCompleteListener(task ->
				{
					// A failed task counts as not authenticated. The achievements client and flag
					// are set before the two checks below run, because
					// CheckCompletedAchievementList returns early unless both are in place.
					boolean isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated());

					if (isAuthenticated)
					{
						Util.LogD("NAuthUnityActivity : CheckGooglePlayGamesSignIn Success!");

						mAchievementsClient = PlayGames.getAchievementsClient(this);
						IsSignedGooglePlayService = true;

						CheckGooglePlayGamesPlayerID();
						CheckCompletedAchievementList();
					}
					else
					{
						Util.LogD("NAuthUnityActivity : CheckGooglePlayGamesSignIn Failed!");

						IsSignedGooglePlayService = false;
					}
				});
		}
	}

	public void CheckGooglePlayGamesPlayerID()
	{
		// The player ID is fetched asynchronously, so GetGooglePlayGamesPlayerID can return empty
		// just after sign-in succeeds, until this listener has run.
		PlayersClient mPlayersClient = PlayGames.getPlayersClient(this);
		if (mPlayersClient != null)
		{
			mPlayersClient
				.getCurrentPlayer()
				.addOnCompleteListener(task ->
				{
					if(task.isSuccessful() && task.getResult() != null)
					{
						strGooglePlayGamesPlayerID = task.getResult().getPlayerId();
						Util.LogD("NAuthUnityActivity : CheckGooglePlayGamesPlayerID Success!" + " - PlayerID : " + strGooglePlayGamesPlayerID);
					}
					else
					{
						Util.LogD("NAuthUnityActivity : CheckGooglePlayGamesPlayerID Failed!");
						// A failed task or a null player resets the stored ID to empty.
						strGooglePlayGamesPlayerID = "";
					}
				});
		}
	}

	public String GetGooglePlayGamesPlayerID()
	{
		String strGPGPlayerID = "";
		// The stored ID is returned only while the sign-in flag is true; otherwise the result is
		// empty, even if an ID was stored earlier.
		if(IsSignedGooglePlayService == true)
			strGPGPlayerID = strGooglePlayGamesPlayerID;
		else
			strGPGPlayerID = "";

		return strGPGPlayerID;
	}

	// @brief       페이스북 초기화 함수
	// @param[in]   bSetFBActiveApp(true인 경우 SetFBActiveAPP 를 호출)
	// @param[in]   isLogEnable(SetFBActiveAPP 에 전달하는 페이스북 디버그 모드 설정값)
	public void FacebookAuthInit(boolean bSetFBActiveApp, boolean isLogEnable)
	{
		// Each call replaces the callback manager and drops any held token; until this runs,
		// FacebookLogin and FacebookLogout reply with an error.
		mFacebookCallbackManager = CallbackManager.Factory.create();
		mFacebookAccessToken = null;

		if(bSetFBActiveApp == true)
		{
			SetFBActiveAPP(isLogEnable);
		}
	}

	// @brief       페이스북 로그인 함수
	// @param[in]   nCallbackID (유니티 콜백 전송시 ID)
	// @param[in]   bSilently     (로그인 처리 함수인 silent or interactive 결정인자값, true인 경우 silent)
	public void FacebookLogin(int nCallbackID, boolean bSilently)
	{
		Util.LogD("NAuthUnityActivity : FacebookLogin" + " : callbackID: " + nCallbackID + ", bSilently: " + bSilently);
		mLoginCallbackID = nCallbackID;

		if(mFacebookCallbackManager != null)
		{
			// Silent login falls back to the interactive flow when no earlier login is found or
			// when the check fails.
			if(bSilently == true)
				FacebookSignInSilently();
			else
				FacebookSignInInteractive();
		}
		else
		{
			Util.LogD("NAuthUnityActivity : FacebookLogin" + " : mFacebookCallbackManager is null");
			UnitySenderMessage.SendUnityMessage("FacebookLogin",mLoginCallbackID,100,"mFacebookCallbackManager is null");
		}
	}

	public void FacebookLogout(int nCallbackID)
	{
		Util.LogD("NAuthUnityActivity : FacebookLogout" + " : callbackID: " + nCallbackID);
		mLoginCallbackID = nCallbackID;

		if(mFacebookCallbackManager != null)
		{
			// logOut returns no task, so the token is cleared and the reply sent immediately.
			LoginManager.getInstance().logOut();
			mFacebookAccessToken = null;

			UnitySenderMessage.SendUnityMessage("FacebookLogout",mLoginCallbackID);
		}
		else
		{
			Util.LogD("NAuthUnityActivity : FacebookLogout" + " : mFacebookCallbackManager is null");
			UnitySenderMessage.SendUnityMessage("FacebookLogout",mLoginCallbackID,100,"mFacebookCallbackManager is null");
		}
	}

	private void FacebookSignInSilently()
	{
		// retrieveLoginStatus looks for an existing Facebook login without showing a login screen.
		// A found token is stored and replied, and the other two outcomes start the interactive
		// flow.
		LoginManager.getInstance().retrieveLoginStatus(this, new LoginStatusCallback()
		{
			@Override
			public void onCompleted(AccessToken accessToken)
			{
				mFacebookAccessToken = accessToken;

				SendFacebookSignInCallback();
			}

			@Override
			public void onFailure()
			{
				// No Login
				FacebookSignInInteractive();
			}

			@Override
			public void onError(Exception exception)
			{
				// Error
				FacebookSignInInteractive();
			}
		});
	}

	private void FacebookSignInInteractive()
	{
		// Clears any current login, then asks for the public_profile and email read permissions.
		LoginManager.getInstance().logOut();

		LoginManager mFacebookLoginManager = LoginManager.getInstance();
		mFacebookLoginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
		// The callback is registered with mFacebookCallbackManager. It fires once onActivityResult
		// passes the login result to that manager, and exactly one of the three handlers below
		// then sends the reply.
		mFacebookLoginManager.registerCallback(mFacebookCallbackManager,
			new FacebookCallback<LoginResult>()
			{
				@Override
				public void onSuccess(LoginResult loginResult)
				{
					Util.LogD("NAuthUnityActivity : FacebookLogin" + " : Login Success");
					mFacebookAccessToken = loginResult.getAccessToken();

					SendFacebookSignInCallback();
				}

				@Override
				public void onCancel()
				{
					Util.LogD("NAuthUnityActivity : FacebookAuth" + " : Login Cancel");

					// Cancel is reported with code 100 and an error with code 1, so the caller can
					// tell them apart.
					UnitySenderMessage.SendUnityMessage("FacebookLogin",mLoginCallbackID,100,"FacebookLogin is Cancel");
				}

				@Override
				public void onError(FacebookException exception)
				{
					Util.LogD("NAuthUnityActivity : FacebookAuth" + " : Login  Error: " + exception.getMessage());

					UnitySenderMessage.SendUnityMessage("FacebookLogin",mLoginCallbackID,1,exception.getMessage());
				}
			});
	}

	private void SendFacebookSignInCallback()
	{
		if(mFacebookAccessToken != null)
		{
			JSONObject jsonLogin = new JSONObject();
			try {
				// Facebook replies carry provider, id and an id_token holding the access token
				// string; no email field is added.
				jsonLogin.put("provider","facebook");
				jsonLogin.put("id",mFacebookAccessToken.getUserId() );
				jsonLogin.put("id_token",mFacebookAccessToken.getToken());

			} catch (JSONException e) {
				Util.LogD("NAuthUnityActivity: SendFacebookSignInCallback" + " : JSONException: " + e.getMessage());
				return;
			}

			UnitySenderMessage.SendUnityMessage("FacebookLogin",mLoginCallbackID,jsonLogin);
		}
		else
		{
			UnitySenderMessage.SendUnityMessage("FacebookLogin",mLoginCallbackID,1,"mFacebookAccessToken is null");
		}
	}

	public String GetFacebookIDToken()
	{
		String strIDToken = "";

		if(mFacebookAccessToken == null)
			Util.LogD("NAuthUnityActivity : GetFacebookIDToken" + " : mFacebookAccessToken is null");
		else
		{
			// As with Google, a null or expired token gives the empty string.
			if(mFacebookAccessToken.isExpired() == false)
				strIDToken = mFacebookAccessToken.getToken();
			else
				Util.LogD("NAuthUnityActivity : GetFacebookIDToken" + " : mFacebookAccessToken isExpired");
		}

		// 토큰 값 자체는 로그에 남기지 않는다
		Util.LogD("NAuthUnityActivity : GetFacebookIDToken" + " : " + ((strIDToken == null || strIDToken.isEmpty()) ? "empty" : "received"));
		return strIDToken;
	}

	public String GetPlatformIDToken(int nProvider)
	{
		String strIDToken = "";

		// Provider value 5 selects the Google token and 4 the Facebook token; any other value
		// gives the empty string.
		switch(nProvider)
		{
			case 5:
				strIDToken = NAuthUnityActivity.this.GetGoogleIDToken();
				break;

			case 4:
				strIDToken = NAuthUnityActivity.this.GetFacebookIDToken();
				break;

			default:
				strIDToken = "";
				break;
		}

		return strIDToken;
	}

	public boolean IsSignedInPlayGame()
	{
		return IsSignedGooglePlayService;
	}

	public void CheckCompletedAchievementList()
	{
		// The list is cleared before the guards, so a call made while signed out leaves it empty.
		// Later increment or set calls then load from the network instead of being refused
		// locally.
		mCompletedAchievementList.clear();
		if(mGooglePlayGameAuthClient == null)
		{
			Util.LogD("NAuthUnityActivity : CheckCompletedAchievementList" + " : mGooglePlayGameAuthClient is null");
			return;
		}

		if(mAchievementsClient == null)
		{
			Util.LogD("NAuthUnityActivity : CheckCompletedAchievementList" + " : mAchievementsClient is null");
			return;
		}

		if(IsSignedInPlayGame() == false)
		{
			Util.LogD("NAuthUnityActivity : CheckCompletedAchievementList" + " : IsSignedGooglePlayService is false");
			return;
		}

		try
		{
			// load(true) forces a fresh load. IDs are added inside the listener after this method
			// has returned, so the list fills in asynchronously.
			mAchievementsClient
				.load(true)
				.addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
					@Override
					public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task) {
						try
						{
							AnnotatedData<AchievementBuffer> result = task.getResult(ApiException.class);
							AchievementBuffer mAchievementBuffer = (result == null) ? null : result.get();
							if(mAchievementBuffer != null)
							{
								int iSize = mAchievementBuffer.getCount();
								for(int index = 0; index < iSize; index++)
								{
									Achievement mAchievement = mAchievementBuffer.get(index);
									if(mAchievement != null)
									{
										int iState = mAchievement.getState();
										if(iState == Achievement.STATE_UNLOCKED)
										{
											mCompletedAchievementList.add(mAchievement.getAchievementId());

											Util.LogD("NAuthUnityActivity : CheckCompletedAchievementList" + " : Add Completed Achievement" + " : id: " + mAchievement.getAchievementId());
										}
									}
								}

								// Released once the loop has copied out every unlocked ID as a
								// string.
								mAchievementBuffer.release();
							}
						}
						catch (ApiException e)
						{
							Util.LogD("NAuthUnityActivity : IncrementAchievement" + " : ApiException" + e.getMessage());
						}
					}
				});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void ShowAchievements(int nCallbackID)
	{
		Util.LogD("NAuthUnityActivity : showAchievements");
		mGPGCallbackID = nCallbackID;

		if(mGooglePlayGameAuthClient == null)
		{
			Util.LogD("NAuthUnityActivity : ShowAchievements" + " : mGooglePlayGameAuthClient is null");
			UnitySenderMessage.SendUnityMessage("ShowAchievements",mGPGCallbackID,1,"mGooglePlayGameAuthClient is null");
			return;
		}

		if(mAchievementsClient == null)
		{
			Util.LogD("NAuthUnityActivity : ShowAchievements" + " : mAchievementsClient is null");
			UnitySenderMessage.SendUnityMessage("ShowAchievements",mGPGCallbackID,1,"mAchievementsClient is null");
			return;
		}

		if(IsSignedInPlayGame() == false)
		{
			Util.LogD("NAuthUnityActivity : ShowAchievements" + " : IsSignedGooglePlayService is false");
			UnitySenderMessage.SendUnityMessage("ShowAchievements",mGPGCallbackID,1,"IsSignedGooglePlayService is false");
			return;
		}

		try
		{
			// On success the achievements screen is started under RC_PLAYGAME_ACHIEVEMENT. Neither
			// that path nor the failure path sends a reply, so only the three guard failures above
			// reach the caller.
			mAchievementsClient
				.getAchievementsIntent()
				.addOnSuccessListener(new OnSuccessListener<Intent>()
				{
					@Override
					public void onSuccess(Intent intent)
					{
						startActivityForResult(intent, RC_PLAYGAME_ACHIEVEMENT);
					}
				})
				.addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(@NonNull Exception e)
					{
						Util.LogD("NAuthUnityActivity : ShowAchievements" + " : " + "Exception: " + e.getMessage());
					}
				});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void IncrementAchievement(int nCallbackID, String strAcID, int iValue)
	{
		Util.LogD("NAuthUnityActivity : IncrementAchievement" + " ID: "  + strAcID + ", Value: " + iValue);

		// A null or empty ID returns before the callback ID is stored, and no reply is sent.
		if((strAcID == null) || (strAcID.isEmpty() == true))
			return;

		mGPGCallbackID = nCallbackID;

		if(mGooglePlayGameAuthClient == null)
		{
			Util.LogD("NAuthUnityActivity : IncrementAchievement" + " : mGooglePlayGameAuthClient is null");
			UnitySenderMessage.SendUnityMessage("IncrementAchievement",mGPGCallbackID,1,"mGooglePlayGameAuthClient is null");
			return;
		}

		if(mAchievementsClient == null)
		{
			Util.LogD("NAuthUnityActivity : IncrementAchievement" + " : mAchievementsClient is null");
			UnitySenderMessage.SendUnityMessage("IncrementAchievement",mGPGCallbackID,1,"mAchievementsClient is null");
			return;
		}

		if(IsSignedInPlayGame() == false)
		{
			Util.LogD("NAuthUnityActivity : IncrementAchievement" + " : IsSignedGooglePlayService is false");
			UnitySenderMessage.SendUnityMessage("IncrementAchievement",mGPGCallbackID,1,"IsSignedGooglePlayService is false");
			return;
		}

		// 이미 완료한 것으로 기록된 업적은 값을 변경하지 않는다
		if((mCompletedAchievementList != null) && (mCompletedAchievementList.size() > 0) && (mCompletedAchievementList.contains(strAcID) == true))
		{
			Util.LogD("NAuthUnityActivity : IncrementAchievement" + " : Is Completed Achievement");
			UnitySenderMessage.SendUnityMessage("IncrementAchievement",mGPGCallbackID,1,"Is Completed Achievement");
			return;
		}

		// The whole list is loaded and searched for the ID, because the achievement's state and
		// type decide whether it is unlocked or incremented.
		try
		{
			mAchievementsClient
				.load(true)
				.addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
					@Override
					public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task) {
						try
						{
							AnnotatedData<AchievementBuffer> result = task.getResult(ApiException.class);
							AchievementBuffer mAchievementBuffer = (result == null) ? null : result.get();
							if(mAchievementBuffer != null)
							{
								boolean bFindAchievement = false;
								int iSize = mAchievementBuffer.getCount();
								for(int index = 0; index < iSize; index++)
								{
									Achievement mAchievement = mAchievementBuffer.get(index);
									if(mAchievement != null)
									{
										if(mAchievement.getAchievementId().equals(strAcID) == true)
										{
											Util.LogD("NAuthUnityActivity : IncrementAchievement" + " : " + "Find Achievement" + " : id: " + strAcID);

											// 미달성 업적 중 표준형은 unlock, 단계형은 increment 한다
											int iState = mAchievement.getState();
											if(iState != Achievement.STATE_UNLOCKED)
											{
												int iType = mAchievement.getType();
												if(iType == Achievement.TYPE_STANDARD)
												{
													mAchievementsClient.unlock(strAcID);

													// Only standard unlocks are recorded here. An
													// incremental achievement that reaches its total is
													// not added, so later calls still load the list and
													// find it STATE_UNLOCKED.
													mCompletedAchievementList.add(strAcID);
												}
												else
												{
													int iCurSteps = mAchievement.getCurrentSteps();
													int iTotalSteps = mAchievement.getTotalSteps();

													// With 3 of 10 steps and iValue 4, the log shows (3
													// + 4 / 10) and increment asks for 7 steps.
													Util.LogD("NAuthUnityActivity : IncrementAchievement" + " : " + "Find Achievement" + " : id: " + strAcID + ", " + "(" + iCurSteps + " + " + iValue + " / " + iTotalSteps + ")");

													// The unlock and increment tasks are not observed,
													// so the success reply below means the achievement
													// was found, not that the update was accepted.
													mAchievementsClient.increment(strAcID, iValue);
												}
											}
											else
												Util.LogD("NAuthUnityActivity : IncrementAchievement" + " : " + "Achievement Is STATE_UNLOCKED");

											bFindAchievement = true;
											break;
										}
									}
								}

								// A found achievement that was already unlocked still gets the
								// success reply; only an ID missing from the list gets code 1.
								if(bFindAchievement == true)
									UnitySenderMessage.SendUnityMessage("IncrementAchievement",mGPGCallbackID);
								else
								{
									Util.LogD("NAuthUnityActivity : IncrementAchievement" + " : " + "Not Find Achievement");
									UnitySenderMessage.SendUnityMessage("IncrementAchievement",mGPGCallbackID,1,"Not Find Achievement");
								}

								mAchievementBuffer.release();
							}
						}
						catch (ApiException e)
						{
							// An ApiException is logged and its status code sent back as the error.
							Util.LogD("NAuthUnityActivity : IncrementAchievement" + " : ApiException" + e.getMessage());
							UnitySenderMessage.SendUnityMessage("IncrementAchievement",mGPGCallbackID,e.getStatusCode(),e.getMessage());
						}
					}
				});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// IncrementAchievement과 동일하게 작동하지만 iValue값을 계산하지 않고 target 값으로 set하는 함수
	public void SetAchievementStep(int nCallbackID, String strAcID, int iTargetValue)
	{
		Util.LogD("NAuthUnityActivity : SetAchievementStep" + " ID: "  + strAcID + ", Value: " + iTargetValue);

		if((strAcID == null) || (strAcID.isEmpty() == true))
			return;

		// Stored after the ID check, as in IncrementAchievement, so a null or empty ID gets no
		// reply.
		mGPGCallbackID = nCallbackID;

		if(mGooglePlayGameAuthClient == null)
		{
			Util.LogD("NAuthUnityActivity : SetAchievementStep" + " : mGooglePlayGameAuthClient is null");
			UnitySenderMessage.SendUnityMessage("SetAchievementStep",mGPGCallbackID,1,"mGooglePlayGameAuthClient is null");
			return;
		}

		if(mAchievementsClient == null)
		{
			Util.LogD("NAuthUnityActivity : SetAchievementStep" + " : mAchievementsClient is null");
			UnitySenderMessage.SendUnityMessage("SetAchievementStep",mGPGCallbackID,1,"mAchievementsClient is null");
			return;
		}

		if(IsSignedInPlayGame() == false)
		{
			Util.LogD("NAuthUnityActivity : SetAchievementStep" + " : IsSignedGooglePlayService is false");
			UnitySenderMessage.SendUnityMessage("SetAchievementStep",mGPGCallbackID,1,"IsSignedGooglePlayService is false");
			return;
		}

		if((mCompletedAchievementList != null) && (mCompletedAchievementList.size() > 0) && (mCompletedAchievementList.contains(strAcID) == true))
		{
			Util.LogD("NAuthUnityActivity : IncrementAchievement" + " : Is Completed Achievement");
			UnitySenderMessage.SendUnityMessage("SetAchievementStep",mGPGCallbackID,1,"Is Completed Achievement");
			return;
		}

		try
		{
			mAchievementsClient
			.load(true)
			.addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
				@Override
				public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task) {
					try
					{
						AnnotatedData<AchievementBuffer> result = task.getResult(ApiException.class);
						AchievementBuffer mAchievementBuffer = (result == null) ? null : result.get();
						if(mAchievementBuffer != null)
						{
							boolean bFindAchievement = false;
							int iSize = mAchievementBuffer.getCount();
							for(int index = 0; index < iSize; index++)
							{
								Achievement mAchievement = mAchievementBuffer.get(index);
								if(mAchievement != null)
								{
									if(mAchievement.getAchievementId().equals(strAcID) == true)
									{
										Util.LogD("NAuthUnityActivity : SetAchievementStep" + " : " + "Find Achievement" + " : id: " + strAcID);

										// 미달성 업적 중 표준형은 unlock, 단계형은 step 값을 설정한다
										int iState = mAchievement.getState();
										if(iState != Achievement.STATE_UNLOCKED)
										{
											int iType = mAchievement.getType();
											if(iType == Achievement.TYPE_STANDARD)
											{
												mAchievementsClient.unlock(strAcID);

												mCompletedAchievementList.add(strAcID);
											}
											else
											{
												int iCurSteps = mAchievement.getCurrentSteps();
												int iTotalSteps = mAchievement.getTotalSteps();

												Util.LogD("NAuthUnityActivity : SetAchievementStep" + " : " + "Find Achievement" + " : id: " + strAcID + ", " + "(" + iCurSteps + " -> " + iTargetValue + " / " + iTotalSteps + ")");

												// setSteps takes an absolute target. With 3 of 10
												// steps and iTargetValue 7, the log shows (3 -> 7 /
												// 10), whereas IncrementAchievement given 7 would
												// ask for 10.
												mAchievementsClient.setSteps(strAcID, iTargetValue);
											}
										}
										else
											Util.LogD("NAuthUnityActivity : SetAchievementStep" + " : " + "Achievement Is STATE_UNLOCKED");

										bFindAchievement = true;
										break;
									}
								}
							}

							// As in IncrementAchievement, success here only means the ID was
							// found.
							if(bFindAchievement == true)
								UnitySenderMessage.SendUnityMessage("SetAchievementStep",mGPGCallbackID);
							else
							{
								Util.LogD("NAuthUnityActivity : SetAchievementStep" + " : " + "Not Find Achievement");
								UnitySenderMessage.SendUnityMessage("SetAchievementStep",mGPGCallbackID,1,"Not Find Achievement");
							}

							mAchievementBuffer.release();
						}
					}
					catch (ApiException e)
					{
						Util.LogD("NAuthUnityActivity : SetAchievementStep" + " : ApiException" + e.getMessage());
						UnitySenderMessage.SendUnityMessage("SetAchievementStep",mGPGCallbackID,e.getStatusCode(),e.getMessage());
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void SetFBEnableDebugMode(boolean bEnableFacebookDebugMode)
	{
		// The SDK debug flag and the APP_EVENTS logging behaviour are always switched together.
		FacebookSdk.setIsDebugEnabled(bEnableFacebookDebugMode);
		if(bEnableFacebookDebugMode == true)
			FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		else
			FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS);
	}

	public void SetFBActiveAPP(boolean isLogEnable)
	{
		String strFacebookAppID = Util.GetString(this,"facebook_app_id");
		Util.LogD("NAuthUnityActivity : FacebookAuthInit" + " : facebook_app_id -> " + strFacebookAppID);

		// An empty app ID stops here, before the SDK is touched.
		if(strFacebookAppID.isEmpty() == true)
		{
			Util.LogD("NAuthUnityActivity : SetFBActiveAPP" + " : strFacebookAppID is null");
			return;
		}

		// The app ID is set on every call. Initialisation, app activation, debug mode and
		// lifecycle tracking run only while the SDK is not yet initialised.
		FacebookSdk.setApplicationId(strFacebookAppID);
		if(FacebookSdk.isInitialized() == false)
		{
			FacebookSdk.sdkInitialize(this);
			AppEventsLogger.activateApp(getApplication());

			SetFBEnableDebugMode(isLogEnable);

			// Posted to the main looper, so the create and resume notices for this activity run on
			// the main thread after the current message, whatever thread called this method.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			final Runnable setLifeCallback = new Runnable() {
	            @Override
	            public void run() {
	            	ActivityLifecycleTracker.onActivityCreated(currentActivity);
	            	ActivityLifecycleTracker.onActivityResumed(currentActivity);
	            }
	        };

			mainHandler.post(setLifeCallback);
		}
	}

	public void FBLogAppEvent(String strEventName, double dblValue)
	{
		// If the SDK was never initialised, for example because SetFBActiveAPP found no app ID,
		// the event is only logged locally and dropped.
		if(FacebookSdk.isInitialized() == false) {
			Util.LogD("NAuthUnityActivity : FBLogAppEvent is failed" + " : isInitialized is false");
			return;
		}

		// A new logger is created for every event.
		AppEventsLogger mAppEventsLogger = AppEventsLogger.newLogger(this);
		mAppEventsLogger.logEvent(strEventName, dblValue);

		Util.LogD("NAuthUnityActivity : FBLogAppEvent" + ": Event: " + strEventName + ", value: " + dblValue);
	}

	// 구매액과 구매 통화 코드, 파라미터값 Json String을 인수로 받는다
	public void FBLogAppPurchase(double dblPurchaseAmount, String strCurrencyCode, String strParams)
	{
		if(FacebookSdk.isInitialized() == false) {
			Util.LogD("NAuthUnityActivity : FBLogAppPurchase is failed" + " : isInitialized is false");
			return;
		}

		// If JsonParams.Parse returns null, the purchase is logged with an empty Bundle.
		JsonParams mJsonParams = JsonParams.Parse(strParams);

		Bundle mParametersAppEvent = new Bundle();
		if(mJsonParams != null)
			mParametersAppEvent = mJsonParams.ConvertBundle();

		AppEventsLogger mAppEventsLogger = AppEventsLogger.newLogger(this);
		// Currency.getInstance expects an ISO 4217 code such as "USD" and throws
		// IllegalArgumentException for an unknown code. new BigDecimal(double) keeps the exact
		// binary value, so 9.99 becomes a long decimal expansion.
		mAppEventsLogger.logPurchase(new BigDecimal(dblPurchaseAmount), Currency.getInstance(strCurrencyCode), mParametersAppEvent);

		Util.LogD("NAuthUnityActivity : FBLogAppPurchase" + ": Amount: " + dblPurchaseAmount + ", Currency: " + strCurrencyCode);
	}

	public String GetGoogleADID()
	{
		// Empty before the lookup finishes, and null if it failed.
		Util.LogD("NAuthUnityActivity : GetGoogleADID" + ": " + strGoogleADID);
		return strGoogleADID;
	}

	private boolean IsGooglePlayServiceAvailable(Context mContext)
	{
		boolean isGPSAvailable = true;
		try
		{
			// Class.forName checks that the Play services availability class exists at run time;
			// if it is missing, the method returns false instead of failing on the call below.
			Class.forName("com.google.android.gms.common.GoogleApiAvailability");

			int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
			// Any status other than SUCCESS, such as an update being required, counts as
			// unavailable.
			if (result != ConnectionResult.SUCCESS)
				isGPSAvailable = false;
		}
		catch (ClassNotFoundException e) 
		{ 
			isGPSAvailable = false;
		}

		Util.LogD("NAuthUnityActivity : IsGooglePlayServiceAvailable" + ": " + isGPSAvailable);
		return isGPSAvailable;
	}

	// 권한을 허용하거나 다시 보지 않기를 한경우 false 반환,
	// 거부한 경우(다시 보지 않기 미체크상태) true 반환
	public boolean ShouldShowRequestPermissionRationale(String strPermission)
	{
		boolean bShouldShow = false;
		// The short or full name is first turned into an android.permission name.
		String strRequestPermissionName = GetPermissionFullName(strPermission);

		bShouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this,strRequestPermissionName);

		Util.LogD("NAuthUnityActivity : ShouldShowRequestPermissionRationale" + ": PermissionName: " + strRequestPermissionName + ", Result: " + bShouldShow);
		return bShouldShow;
	}
	public boolean IsPermissionGranted(String strPermission)
	{
		boolean bIsGranted = false;
		// Both short and full names are accepted: "CAMERA" is checked as
		// android.permission.CAMERA.
		String strRequestPermissionName = GetPermissionFullName(strPermission);

		int iCheckCode = ContextCompat.checkSelfPermission(this,strRequestPermissionName);
		if(iCheckCode == PackageManager.PERMISSION_GRANTED)
			bIsGranted = true;
		else
			bIsGranted = false;

		Util.LogD("NAuthUnityActivity : IsPermissionGranted" + ": PermissionName: " + strRequestPermissionName + ", Result: " + bIsGranted);
		return bIsGranted;
	}

	public void RequestPermission(int nCallBackID, String strPermissionReq)
	{
		// A second request made before the answer arrives overwrites this ID, so both answers
		// carry the newer one.
		mPermissionCallbackID = nCallBackID;

		String strRequestPermissionName = GetPermissionFullName(strPermissionReq);
		Util.LogD("NAuthUnityActivity : RequestPermission" + ": PermissionName: " + strRequestPermissionName);

		// A single permission is requested under RC_PERMISSIONS, and the answer arrives in
		// onRequestPermissionsResult.
		ActivityCompat.requestPermissions(this,new String[]{strRequestPermissionName},RC_PERMISSIONS);
	}

	public void GotoAppPermissionSetting()
	{
		Util.LogD("NAuthUnityActivity : GotoAppPermissionSetting");
		// Opens this app's system settings page, where permissions denied with "don't ask again"
		// can still be changed.
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{        
		Util.LogD("NAuthUnityActivity : onRequestPermissionsResult" + ": RequestCode: " + requestCode + ", permissions: " + Arrays.toString(permissions) + ", Results: " + Arrays.toString(grantResults));

		// Results for other request codes are left alone.
		if(requestCode != RC_PERMISSIONS)
		{
			return;
		}

		// Android returns empty arrays when the request is interrupted; that case is reported with
		// code 2 under "RequestPermission".
		if(grantResults.length < 1 || permissions.length < 1)
		{
			UnitySenderMessage.SendUnityMessage("RequestPermission",mPermissionCallbackID,2,"permissions.length is 0 or grantResults.length is 0");
			return;
		}

		// Only the first entry is read, matching the one-element array RequestPermission sends.
		// The reply uses the short name, so android.permission.CAMERA is reported as "CAMERA",
		// with code 1 for a denial.
		if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
		{
			UnitySenderMessage.SendUnityMessage(GetPermissionContentName(permissions[0]),mPermissionCallbackID,1,"");
		}
		else
		{
			UnitySenderMessage.SendUnityMessage(GetPermissionContentName(permissions[0]),mPermissionCallbackID);
		}
	}

	private static String GetPermissionFullName(String strInputPermission)
	{
		// Keeps the text after the last dot and adds the android.permission. prefix, so "CAMERA",
		// "android.permission.CAMERA" and "Manifest.permission.CAMERA" all become
		// android.permission.CAMERA; a name from another namespace is rewritten into
		// android.permission as well.
		String strContentName = strInputPermission.substring(strInputPermission.lastIndexOf(".") + 1, strInputPermission.length());
		String strFullName = "android.permission." + strContentName;

		Util.LogD("NAuthUnityActivity : GetPermissionFullName" + ": Input: " + strInputPermission + ", ContentName: " + strContentName + ", FullName: " + strFullName);
		return strFullName;
	}

	private static String GetPermissionContentName(String strInputPermission)
	{
		// Same suffix extraction without the prefix. Input with no dot comes back unchanged,
		// because lastIndexOf returns -1 and the substring starts at 0.
		String strContentName = strInputPermission.substring(strInputPermission.lastIndexOf(".") + 1, strInputPermission.length());

		Util.LogD("NAuthUnityActivity : GetPermissionContentName" + ": Input: " + strInputPermission + ", ContentName: " + strContentName);
		return strContentName;
	}

	/**
	 * Looks up the advertising ID on a background thread, since getAdvertisingIdInfo blocks and
	 * throws IllegalStateException on the main thread. The result is then stored in the outer
	 * class's static field.
	 */
	public class GoogleADIDTask extends AsyncTask<Void, Void, String>
	{
  		/**
  		 * Receives the application context from GoogleAuthInit.
  		 */
  		protected Context mContext = null;

		public GoogleADIDTask(Context mContext)
		{
			this.mContext = mContext;
		}

		@Override
		protected String doInBackground(Void... params)
		{
			String idStr = null;
			try
			{
				// Every exception is caught and logged, leaving idStr null, and that null is what
				// onPostExecute stores.
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
				idStr = adInfo.getId();
				Util.LogD("NAuthUnityActivity : GoogleADIDTask:doInBackground" + " : " + idStr);
			}
			catch (IllegalStateException e)
			{
				e.getStackTrace();
				Util.LogD("NAuthUnityActivity : GoogleADIDTask" + " : IllegalStateException: " + e.getMessage());
			}
			catch (GooglePlayServicesRepairableException e)
			{
				e.getStackTrace();
				Util.LogD("NAuthUnityActivity : GoogleADIDTask" + " : GooglePlayServicesRepairableException: " + e.getMessage());
			} 
			catch (IOException e)
			{
				e.getStackTrace();
				Util.LogD("NAuthUnityActivity : GoogleADIDTask" + " : IOException: " + e.getMessage());
			}
			catch (GooglePlayServicesNotAvailableException e)
			{
				e.getStackTrace();
				Util.LogD("NAuthUnityActivity : GoogleADIDTask" + " : GooglePlayServicesNotAvailableException: " + e.getMessage());
			}
			catch (Exception e)
			{
				e.getStackTrace();
				Util.LogD("NAuthUnityActivity : GoogleADIDTask" + " : Exception: " + e.getMessage());
			}

			return idStr;
		}

		@Override
		protected void onPostExecute(String result)
		{
			Util.LogD("NAuthUnityActivity : GoogleADIDTask:onPostExecute" + " :" + result);

			// Runs on the main thread after doInBackground and overwrites any previous value,
			// including with null.
			strGoogleADID = result;

		}

		public void executeOnThreadPool()
		{
			// THREAD_POOL_EXECUTOR lets the lookup run alongside other AsyncTasks instead of
			// queueing on the default serial executor.
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
