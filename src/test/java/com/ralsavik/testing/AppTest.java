/*
 * Base for the app's Robolectric tests. Before each test it takes the application context and a
 * new Host that plays the device. After each test it uses reflection to reset what the app keeps
 * for the whole process: shared observers, singleton fields and flags. The next test therefore
 * starts as a fresh process would. The helpers drive the app through the host as a user and the
 * server would: loading the catalogue, opening tabs and issues, signing in accounts that own
 * items, downloading, and waiting for alerts or prices. Every wait runs host.waitUntil, which
 * follows the main looper between checks.
 */
package com.ralsavik.testing;

import android.content.Context;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.artifex.mupdfdemo.SearchTaskResult;
import com.ralsavik.host.Host;
import com.ralsavik.lhtuserauthentication.UserAuthentication;
import com.ralsavik.lhtuserauthentication.UserLoginActivity;
import com.ralsavik.lhtuserauthentication.sharedclasses.WebServiceUrlConst;
import com.ralsavik.privateerpress.PrivateerPressTabActivity;
import com.ralsavik.privateerpress.R;
import com.ralsavik.publisher.browse.BrowseActivity;
import com.ralsavik.publisher.browse.CollateralDetailActivity;
import com.ralsavik.publisher.lhtobserver.events.TabChangeObserver;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.sharedclasses.ActivityStateConst;
import com.ralsavik.database_manager.DatabaseManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app in its host for one test. The app's shared objects live as long as the process,
 * which here holds many tests: after each test they are cleared, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	/**
	 * Each name must be a class with a static getSharedInstance returning an Observable; a name
	 * that does not resolve makes the reset after every test throw.
	 */
	private static final String[]	SHARED_EVENTS	= { "com.ralsavik.publisher.lhtobserver.events.ActivityStateObserver",
			"com.ralsavik.publisher.lhtobserver.events.AddTransactionResponseObserver",
			"com.ralsavik.publisher.lhtobserver.events.AllDataParsedObserver",
			"com.ralsavik.publisher.lhtobserver.events.CollateralDeleteObserver",
			"com.ralsavik.publisher.lhtobserver.events.DownloadCompleteObserver",
			"com.ralsavik.publisher.lhtobserver.events.JumpToResponseObserver",
			"com.ralsavik.publisher.lhtobserver.events.PricesFromPlayStoreResponseObserver",
			"com.ralsavik.publisher.lhtobserver.events.TabChangeObserver", "com.ralsavik.publisher.lhtobserver.events.UpdateObserver",
			"com.ralsavik.publisher.lhtobserver.events.UserCloudDataResponseObserver",
			"com.ralsavik.userauthenticationobserverevents.UserLoginSuccessfulObserver",
			"com.ralsavik.userauthenticationobserverevents.UserLogoutSuccessfulObserver",
			"com.ralsavik.inapppurcahse.events.BillingServiceInitialSetupCompleteObserver",
			"com.ralsavik.inapppurcahse.events.ProductDetailsObserver",
			"com.ralsavik.inapppurcahse.events.CollateralPurchaseFinishedObserver",
			"com.ralsavik.inapppurcahse.events.SeriesPurchaseFinishedObserver",
			"com.ralsavik.inapppurcahse.events.PurchaseFailedObserver", "com.ralsavik.filedownloadmanager.DownloadObserver" };

	/**
	 * Each entry is "class:static field"; for example "DataManager:dataManager" names
	 * DataManager's field dataManager, which is set back to null after each test.
	 */
	private static final String[]	SINGLETONS		= { "com.ralsavik.publisher.LHTPublisher:_lhtPublisher",
			"com.ralsavik.android.trivialdrivesample.LHTInAppPurchase:sharedInstance",
			"com.ralsavik.publisher.CollateralDownloadManager:sharedInstance",
			"com.ralsavik.publisher.SearchResultManager:sharedInstance", "com.ralsavik.publisher.datamanager.DataManager:dataManager",
			"com.ralsavik.publisher.utility.UtilityFunctons:alertShown", "com.ralsavik.cmlibrary.ContentManager:noNetworkAlertShown",
			"com.ralsavik.cmlibrary.database.DatabaseHelper:sharedInstance" };

	protected Context				context;
	protected Host					host;

	@Before
	public void startHost()
	{
		// A new Host per test gives a fresh back stack and billing service.
		context = RuntimeEnvironment.getApplication();
		host = new Host();
	}

	@After
	public void clearSharedState() throws Exception
	{
		for (String name : SHARED_EVENTS)
		{
			((Observable) Class.forName(name).getMethod("getSharedInstance").invoke(null)).deleteObservers();
		}
		for (String singleton : SINGLETONS)
		{
			String[] parts = singleton.split(":");
			// getDeclaredField finds private fields too, and setStaticField makes the field
			// writable.
			Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
			// A primitive boolean cannot hold null, so it is set to false; all other fields listed
			// are set to null.
			ReflectionHelpers.setStaticField(field, field.getType() == boolean.class ? (Object) false : null);
		}
		// getFields gives only the public fields, and setBoolean on each static one means every
		// public static field of ActivityStateConst must be a boolean.
		for (Field flag : ActivityStateConst.class.getFields())
		{
			if (Modifier.isStatic(flag.getModifiers()))
				flag.setBoolean(null, false);
		}
		((Map<?, ?>) ReflectionHelpers.getStaticField(DatabaseManager.class, "sharedInstances")).clear();
		WebServiceUrlConst.loginActivity = false;
		UserLoginActivity.main = null;
		SearchTaskResult.set(null);
	}

	/** Loads the catalogue from the server as the splash does, and waits until it is parsed. */
	protected void loadCatalogue()
	{
		// This starts the same fetch as the splash. The catalogue counts as loaded once the
		// category model is no longer null.
		DataManager.getSharedInstance().getLatestTimeStampForData(context);
		host.waitUntil("the catalogue", () -> DataManager.getSharedInstance().getCategoryModelObject(context) != null);
	}

	/** The text of the activity's TextView or Button. */
	protected static String text(android.app.Activity activity, int id)
	{
		// Button extends TextView, so both casts succeed; any other view fails with a
		// ClassCastException.
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for an alert (not a progress dialog) to show, and gives it. */
	protected android.app.AlertDialog alertShown(String what)
	{
		// ProgressDialog extends AlertDialog, so it is excluded by name. isShowing keeps an
		// earlier, dismissed alert from being taken.
		host.waitUntil(what, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
				&& !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		return (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	/** Waits until the store's prices reached the catalogue. */
	protected void waitForPrices()
	{
		// Issue "12" serves as the marker, and its price is read directly, so the catalogue must
		// already hold it.
		host.waitUntil("the store's prices", () -> DataManager.getSharedInstance().getCollateral("12").collateralPrice != null);
	}

	/** Opens the tab as its tab button does, and gives the tab's activity. */
	@SuppressWarnings("unchecked")
	protected <T extends android.app.Activity> T openTab(int index)
	{
		// Raising the tab-change notification with the index does what the tab button does; follow
		// lets the switch happen. The cast is unchecked, so a wrong T fails where the caller
		// assigns it.
		TabChangeObserver.getSharedInstance().raiseNotification(index);
		host.follow();
		return (T) host.current();
	}

	/** Opens the tab screen, and from the Browse tab's search the detail screen of the issue. */
	protected CollateralDetailActivity openIssue(String name)
	{
		// The tab screen is launched only if it is not already on top, so calls in a row reuse it.
		if (!(host.top() instanceof PrivateerPressTabActivity))
			host.launch(PrivateerPressTabActivity.class);
		BrowseActivity browse = openTab(1);
		Host.layout(host.top());
		if (browse.findViewById(R.id.search_editText) == null)
		{
			((ViewGroup) browse.findViewById(R.id.browse_nav_bar)).getChildAt(1).performClick();
			host.follow();
			Host.layout(host.top());
		}
		EditText query = (EditText) browse.findViewById(R.id.search_editText);
		query.setText(name);
		// The search runs as the keyboard's search key would run it.
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.follow();
		ListView results = (ListView) browse.findViewById(R.id.collateral_listview);
		// Only the first result is opened, so the name must put the wanted issue first.
		results.performItemClick(null, 0, 0);
		return host.waitFor(CollateralDetailActivity.class);
	}

	/** Runs the action while the servers are out of reach: every connection goes to a closed port. */
	protected void whileServersAreDown(Runnable action)
	{
		// The default selector is kept so that the finally block restores it, even when the action
		// throws.
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector()
		{
			public List<Proxy> select(URI uri)
			{
				// Every address goes through a proxy on the local port 9, so each connection that
				// asks the selector fails.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
			}

			// Failures are left unreported, so nothing chooses another route.
			public void connectFailed(URI uri, SocketAddress address, IOException e)
			{
			}
		});
		try
		{
			action.run();
		}
		finally
		{
			ProxySelector.setDefault(direct);
		}
	}

	/**
	 * A new account that owns the item on the server from issue 1 on, as if bought on another
	 * device, signs in on the tab screen; the catalogue and the account's cloud are loaded.
	 */
	protected void signInOwning(String itemId, String type, String issues, String transactionData) throws Exception
	{
		if (!(host.top() instanceof PrivateerPressTabActivity))
			host.launch(PrivateerPressTabActivity.class);
		String username = Server.newAccount();
		// The purchase is recorded on the server for the new account from issue 1 on. issues is
		// the number of issues bought, and its password matches the one newAccount sets.
		Server.post(Server.STORE + "addTransactionData", "username", username, "password", "secret", "purchase_item_id", itemId,
				"purchase_type", type, "issue_number", "1", "number_of_issues_bought", issues, "transaction_data", transactionData);
		signIn(username);
		loadCatalogue();
		// Signing in and reloading the catalogue leads the app to load the cloud; the wait ends
		// once the cloud model is set.
		host.waitUntil("the cloud", () -> DataManager.getSharedInstance().getCloudModelObject(context) != null);
	}

	/** Taps Download on the owned issue's detail screen and waits until it can be read. */
	protected void download(final CollateralDetailActivity detail)
	{
		// On an owned issue this button reads Download and turns to Read once the file is saved.
		detail.findViewById(R.id.single_issue_book_price_button).performClick();
		host.waitUntil("the download", () -> text(detail, R.id.single_issue_book_price_button).equals("Read"));
	}

	/** A new account on the server, signed in on this device through the login screen. */
	protected String signIn() throws Exception
	{
		return signIn(Server.newAccount());
	}

	/** Signs the account in through the login screen, from the screen the user sees. */
	protected String signIn(String username)
	{
		// The login screen is opened from the activity the user sees, which inside the tab screen
		// is the current tab's activity.
		UserAuthentication.getSharedInstance().showLoginScreen(host.current());
		UserLoginActivity login = host.waitFor(UserLoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.login_button_user_login).performClick();
		// The sign-in counts as done once the login screen is no longer on top, whether it closed
		// or something covered it.
		host.waitUntil("the sign-in", () -> !(host.top() instanceof UserLoginActivity));
		return username;
	}
}
