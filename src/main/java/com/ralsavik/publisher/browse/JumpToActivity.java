/*
 * Shows a "Jump to" list for the collateral passed in the launching intent and returns the chosen
 * page to the caller as a RESULT_OK result carrying that collateral. The list is first built from
 * the intent's collateral, then rebuilt when update receives a JumpTo reply to the request made in
 * onCreate. Earlier bookmarks are merged into that reply, and the collateral is written back into
 * the intent, which every method reads as its shared state. Row taps dispatch on a TAG stored in
 * each row map: a page number returns at once, a link opens through an ACTION_VIEW intent,
 * Location opens a page-entry dialog and Pages opens a thumbnail screen whose result is passed
 * straight through. The observer is registered in onCreate and onStart and removed in onStop and
 * onDestroy.
 */
package com.ralsavik.publisher.browse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.listview.LHTListView;
import com.ralsavik.listview.ListViewAdapter;
import com.ralsavik.listview.ListViewDataSource;
import com.ralsavik.publisher.LHTPublisher;
import com.ralsavik.publisher.MuThumbnailPDFActivity;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.lhtobserver.events.ActivityStateObserver;
import com.ralsavik.publisher.lhtobserver.events.JumpToResponseObserver;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.models.ExternalLinks;
import com.ralsavik.publisher.models.JumpTo;
import com.ralsavik.publisher.sharedclasses.ActivityStateConst;
import com.ralsavik.publisher.utility.UtilityFunctons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class JumpToActivity extends Activity implements Observer
{

	private View popupView;
	
	private Dialog dialog;
	
	/**
	 * Key of the 0-based page index in rows tagged Number; onRowClick reads it back with an
	 * Integer cast, so every Number row built below puts a value here.
	 */
	private final String pageNumberKey = "pageNumberKey";
	
	/**
	 * Lets onActivityResult pick out the thumbnail screen's reply and forward only that one.
	 */
	private static final int RequestCodeForThumbnail = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jump_to_screen_listview);
		
		setNavigationBar();
		
		// Registering before the request below means a reply delivered through
		// JumpToResponseObserver reaches update even if it comes back at once.
		addObserver();
		
		//Get collateral from intent
		setDataOnListView(getCollateralFromIntent());		
		// The list is shown at once from the collateral the intent already carries; update
		// rebuilds it when the jump-to reply arrives.
		loadListView();
	}
	
	@Override
	protected void onDestroy() 
	{
		removeObserver();
		super.onDestroy();
	}
	
	private void loadListView()
	{
		Collateral collateral = getCollateralFromIntent();
		setListViewDataSource(prepareDataForListView(collateral.jumpTo));
	}
	
	/**
	 * Puts no data on the list itself; it only asks DataManager for this collateral's jump-to
	 * links, and parseInt throws NumberFormatException if collateralID is not a plain integer.
	 */
	private void setDataOnListView(Collateral collateral)
	{
		//Request jump-to links for the collateral
		DataManager.getSharedInstance().getJumpToLinksForCollateralId(this,Integer.parseInt(collateral.collateralID));
	}
	
	public void addObserver()
	{
		JumpToResponseObserver.getSharedInstance().addObserver(this);
	}
	
	public void removeObserver()
	{
		JumpToResponseObserver.getSharedInstance().deleteObserver(this);
	}
	
	private void setNavigationBar()
	{
		NavigationBarControl uiNavigationBar = new NavigationBarControl(this);
		uiNavigationBar.buttonsPosition = 1;
		uiNavigationBar.backgroundResourceID = R.drawable.nav_bar;
		uiNavigationBar.leftButtonResourceID = R.drawable.cancel_button_selector;
		// Names the method below as a string, so renaming cancelButtonClicked needs this string
		// changed too.
		uiNavigationBar.leftButtonCallBackMethodName = "cancelButtonClicked";
		uiNavigationBar.headerText = "Jump to";
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.jump_to_base_layout);
		// Index 0 puts the bar above the list inside the base layout.
		layout.addView(uiNavigationBar.getNavigationBar(), 0);
	}
	
	@Override
	public void update(Observable observable, Object data) 
	{
		// The data is cast to JumpTo, so the observable must deliver that type; a null payload is
		// ignored.
		if (observable != null && data != null)
		{
			Collateral collateral = getCollateralFromIntent();
			JumpTo jumpTo = (JumpTo)data;
			
			//Keep existing bookmarks
			if ((collateral.jumpTo != null) && (collateral.jumpTo.bookmarks != null))
			{
				// The reply's JumpTo replaces the collateral's, so bookmarks already held locally
				// are copied onto it and not lost.
				jumpTo.bookmarks = collateral.jumpTo.bookmarks;
			}
			
			collateral.jumpTo = jumpTo;
			// The intent is the store the other methods read, so the merged collateral goes back
			// into it before loadListView reads it again.
			setCollateralIntoIntent(collateral);
			
			loadListView();
			
			UtilityFunctons.LHTLogs("jumpto",false); //On WS Response Update Log
		}
	}

	//Get collateral from Intent
	private Collateral getCollateralFromIntent()
    {
    	Intent intent = this.getIntent();
    	// Keyed by the simple class name, the same key used when writing it back, for the
    	// thumbnail screen and in the result intent.
    	Collateral collateral = intent.getParcelableExtra(Collateral.class.getSimpleName());
    	return collateral;
    }
	
	private void setCollateralIntoIntent(Collateral collateral)
    {
    	Intent intent = this.getIntent();
    	intent.putExtra(Collateral.class.getSimpleName(), collateral);
    }
	
	public void cancelButtonClicked(View view)
	{
		// Set on each path that closes this screen or its popup: cancel, back, a chosen page and
		// the popup's Cancel.
		ActivityStateConst.pdfViewerActivity = true;
		finish();
	}
	
	//filling data on list view
	private void setListViewDataSource(ArrayList<HashMap<String, Object>> data)
	{
		ListViewDataSource listViewDataSource = new ListViewDataSource();
		
		//Define keys and UI controlIDs for listView
		String[] fromKeys = {"header", "external_link_title"};
		// fromKeys and toIDs pair by position: "header" fills the section title view and
		// "external_link_title" the row label.
		int[] toIDs = {R.id.jumpto_section_title, R.id.jump_to_label};
		
		listViewDataSource.setData(data);
		listViewDataSource.setFromKeys(fromKeys);
		listViewDataSource.setToIDs(toIDs);
		
		//Set Properties for listView
		listViewDataSource.setViewID(R.id.jumpto_row_container);
		// Names onRowClick as a string, paired with setTargetObject(this) below, so that method's
		// name and signature must stay in step with it.
		listViewDataSource.setViewClickCallback("onRowClick");
		listViewDataSource.setItemLayoutID(R.layout.jump_to_row);
		listViewDataSource.setItemBackGroundLayoutID(R.id.jumpto_row_container);
		listViewDataSource.setFirstItemBackgroundID(R.drawable.upper_row);
		listViewDataSource.setSingleItemBackgroundID(R.drawable.single_cell);
		listViewDataSource.setMiddleItemBackgroundID(R.drawable.center_row);
		listViewDataSource.setLastItemBackgroundID(R.drawable.bottom_row);
		listViewDataSource.setContainSeperateSections(true);
		
		listViewDataSource.setRoundedCornerRadius(25.0f);
		
		listViewDataSource.setTargetObject(this);
		
		LHTListView lhtListView = (LHTListView) findViewById(R.id.jumpto_listview);
		ListViewAdapter listviewAdptor = new ListViewAdapter(this, listViewDataSource);
		lhtListView.setListViewAdapter(listviewAdptor);
	}
	
	//Method to parse data for listview
	private ArrayList<HashMap<String, Object>> prepareDataForListView(JumpTo object)
	{
		// Rows go in this order: the first static entry, the jump links, the remaining static
		// entries, the external links, then the bookmarks. With jump links A and B and static
		// texts S0, S1, S2, the list starts S0, A, B, S1, S2.
		final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		
		if (object != null && object.jumpLinks != null)
		{
			// Links with a blank title are skipped, so this can give fewer rows than
			// jumpLinks.length.
			for (int i=0; i < object.jumpLinks.length; i++)
			{
				HashMap<String, Object> data = new HashMap<String, Object>();
				
				//Check if title equal to blank then don't display that link
				if (!object.jumpLinks[i].title.equals(""))
				{
					data.put("external_link_title", object.jumpLinks[i].title);
					// A blank pageNo is written back into the model as "1", the first page. Pages
					// are stored 1-based and kept 0-based, so "12" is stored as 11.
					if (object.jumpLinks[i].pageNo.equals(""))
					{
						object.jumpLinks[i].pageNo = "1";
					}
					data.put(pageNumberKey, Integer.parseInt(object.jumpLinks[i].pageNo) - 1);
					
					data.put("tag", TAG.Number);
					list.add(data);
				}
			}
		}
		
		//Add static texts in the listview
		String[] jumpLinks = getResources().getStringArray(R.array.jump_links);
		
		// Static entries come from the jump_links string array: entry 0 is a Number row for page
		// index 0, entry 1 opens the Location popup and every later entry opens the Pages
		// thumbnail screen.
		for(int i=0; i<jumpLinks.length; i++)
		{
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("external_link_title", jumpLinks[i]);
			TAG tag = TAG.Number;
			if (i == 0)
			{
				tag = TAG.Number;
				data.put(pageNumberKey, 0);
			}
			
			else if (i == 1)
			{
				tag = TAG.Location;
			}
			
			else
			{
				tag = TAG.Pages;
			}
			
			data.put("tag", tag);
			
			//Exceptional case where we need to add data on Zeroth index
			if (i == 0)
			{
				// Inserting at 0 puts the first static entry above the jump links added earlier;
				// the other entries are appended after them.
				list.add(0, data);
			}
			
			else
			{
				list.add(data);
			}
		}
				
		if (object != null && object.externalLinks != null)
		{
			// Only the first non-blank external link carries the "header" key, so the section
			// title shows once above the group.
			boolean isExternalLinkHeaderPresent = false;
			for (int i = 0; i < object.externalLinks.length; i++)
			{
				HashMap<String, Object> data = new HashMap<String, Object>();
				if (!object.externalLinks[i].externalLinkTitle.equals(""))
				{
					if (!isExternalLinkHeaderPresent)
					{
						isExternalLinkHeaderPresent = true;
						data.put("header", getString(R.string.external_links));
					}
					
					data.put("external_link_title", object.externalLinks[i].externalLinkTitle);
					// The link target is stored under the ExternalLinks simple class name, which
					// onRowClick reads back for rows tagged Link.
					data.put(ExternalLinks.class.getSimpleName(), object.externalLinks[i].externalLink);
					
					//Adding object on last
					data.put("tag", TAG.Link);
					list.add(data);
				}
			}
		}
		
		if (object != null && (object.bookmarks != null) && (object.bookmarks.size() > 0))
		{
			//Sort data of Bookmark Array
			Collections.sort(object.bookmarks);
			
			for (int i = 0; i < object.bookmarks.size(); i++)
			{
				HashMap<String, Object> data = new HashMap<String, Object>();
				if (i == 0)
				{
					data.put("header", getString(R.string.bookmark_text));
				}
				
				int pageNumber = object.bookmarks.get(i);
				
				data.put(pageNumberKey, pageNumber);
				// Bookmarks hold 0-based pages: a stored 4 shows as label 5 and jumps to page
				// index 4.
				data.put("external_link_title", pageNumber + 1);
				data.put("tag", TAG.Number);
				list.add(data);
			}
		}
		
		return list;
	}
	
	public void onRowClick(int index, View view) 
	{
		LHTListView lhtListView = (LHTListView) findViewById(R.id.jumpto_listview);
		// The row map is fetched by index from the adapter; its "tag" value picks the action and
		// its other keys supply the argument.
		HashMap<String, Object> data = lhtListView.getListViewAdapter().getItem(index);
		
		TAG tag = (TAG)data.get("tag");
		switch (tag) 
		{
			case Number:
				
				int pageNumber = (Integer)data.get(pageNumberKey);
				launchPDFViewerWithPageNumber(pageNumber);
				break;
			
			case Link:
				
				String externalLink = data.get(ExternalLinks.class.getSimpleName()).toString();
				openExternalLink(externalLink);
				
				break;
			
			case Location:
				
				showLocationPopup();
				
				break;
			
			case Pages:
				
				Intent intent = new Intent(this, MuThumbnailPDFActivity.class);
				// Passes the current collateral; onActivityResult forwards that screen's OK result
				// unchanged.
				intent.putExtra(Collateral.class.getSimpleName(), getCollateralFromIntent());
				
				startActivityForResult(intent, RequestCodeForThumbnail);
				break;
			
			default:
				break;
		}
	}
	
	//To launch pdf viewer
	private void launchPDFViewerWithPageNumber(int pageNumber)
	{
		ActivityStateConst.pdfViewerActivity = true;
		Collateral collateral = getCollateralFromIntent();
		
		// pageNumber is 0-based; the popup subtracts 1 from the typed page before calling here.
		collateral.currentPageNumber = pageNumber;
		
		Intent intent = new Intent();
		
		//Attaching collateral object with intent
		intent.putExtra(Collateral.class.getSimpleName(), collateral);
		
		// The caller receives the updated collateral in the result intent; nothing is started from
		// here.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	private void showLocationPopup()
	{
		if (popupView == null)
		{
			// A fresh view is inflated on every call, so listeners from an earlier popup are not
			// carried over, and setDataOnPopupWindow wires the new one before the dialog shows.
			popupView = View.inflate(this, R.layout.location_popup, null);
		}
		
		else
		{
			popupView = null;
			popupView = View.inflate(this, R.layout.location_popup, null);
		}
		
		setDataOnPopupWindow();
		
		//Display dialog
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(popupView);
		// Not cancelable, so the dialog closes only through the OK or Cancel handlers.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	private void setDataOnPopupWindow()
	{
		// Upper bound for typed pages; it is 0 when the intent has no "count" extra, and then any
		// positive number is over it.
		int pageCount = getPageCountFromIntent();
		TextView textView = (TextView) popupView.findViewById(R.id.page_count);
		textView.setText(String.format(getString(R.string.page_count), pageCount));
		
		final EditText editText = (EditText)popupView.findViewById(R.id.location_edit_text);
		editText.addTextChangedListener(new TextWatcher() {
			
			//Previous page number
			private String previousPageNumber;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{
				// Keeps the text as it stood before each edit so afterTextChanged can put it back.
				previousPageNumber = s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				//Restore previous value if the page count is exceeded
				if (!s.toString().equals(""))
				{
					// Setting the old text runs this watcher again, but the restored value is
					// within the count, so it stops there.
					int newPageNumber = Integer.parseInt(s.toString());
					if (newPageNumber > pageCount)
					{
						editText.setText(previousPageNumber);
					}
				}
			}
		});
		
		editText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) 
			{
				boolean consumeEvent = false;
				TextView textView = (TextView)view;
				
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (Character.isDigit((char)event.getUnicodeChar()))
					{
						try 
						{	
							//Get the ASCII character
							int ascii = event.getUnicodeChar();
							
							// Digit codes start at 48 for '0', so '7' gives 7. With pageCount 30
							// and "4" already typed, pressing 5 gives 4*10+5 = 45, which is over
							// 30, so the key is consumed and never reaches the field.
							int enteredNumber = ascii - 48;
							int currentPageNumber = 0;
							
							//Get the current text value
							String stringNumber = textView.getText().toString();
														
							//Concatenate the existing number with new number
							if (!(stringNumber.equals("")))
							{
								currentPageNumber = Integer.parseInt(stringNumber);
							}
							
							int newPageNumber = currentPageNumber * 10 + enteredNumber;
							if (newPageNumber > pageCount)
							{
								consumeEvent = true;
							}
						}
						
						catch (Exception e) 
						{	
						}
					}
				}
				
				// Returning true swallows the key; false lets the field handle it normally.
				return consumeEvent;
			}
		});
		
		Button okButton = (Button)popupView.findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				boolean checkForJumpToValidation = false;
				
				EditText editText = (EditText)popupView.findViewById(R.id.location_edit_text);
				
				// Empty text leaves the dialog open, and a typed 0 is ignored too, so only 1 or
				// more closes it.
				if (editText.getEditableText().toString() != null && !editText.getEditableText().toString().equals(""))
				{
					checkForJumpToValidation = true;
				}
				
				if (checkForJumpToValidation)
				{
					int pageNumber = Integer.parseInt(editText.getEditableText().toString());
					if( pageNumber != 0)
					{
						dialog.dismiss();
						dialog = null;
						
						// The typed page is 1-based, so 1 becomes page index 0.
						launchPDFViewerWithPageNumber(pageNumber - 1);
					}
				}
			}	
		});
		
		Button cancelButton = (Button)popupView.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ActivityStateConst.pdfViewerActivity = true;
				// Only closes the popup; the jump-to list stays on screen.
				dialog.dismiss();
				dialog = null;
			}
		});
	}
	
	private int getPageCountFromIntent()
	{
		Intent intent = getIntent();
		return intent.getIntExtra("count", 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only the thumbnail screen's OK result is forwarded: its data intent becomes this
		// screen's result and this screen finishes, while a cancel leaves the list open.
		if (requestCode == RequestCodeForThumbnail && resultCode == Activity.RESULT_OK)
		{
			setResult(Activity.RESULT_OK, data);
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void openExternalLink(String link)
	{
		Intent intent;
		if (link.startsWith("http"))
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		}
		
		else
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + link));
		}
		
		startActivity(intent);
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		
		//Set activity state equal to start
		ActivityStateConst.jumpToActivity = true;
		
		// onStop removes the observer, so coming back from another screen adds it again.
		addObserver();
		
		// The shared-preference flag is a one-shot trigger: when it is set, fresh data is
		// requested and the flag is cleared so later starts skip the request.
		if (DataManager.getSharedInstance().getBoolFromSharedPreferences(this))
		{
			getLatestData();
			DataManager.getSharedInstance().setBoolInSharedPreferences(this, false);
		}
	}
	
	private void getLatestData()
	{
		//Method at Publisher project to get latest data
		LHTPublisher.getSharedInstance(this).getLatestDataFromWebBasedOnTimeStamp(this);
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
		
		//Remove the observer
		removeObserver();
		
		//Set activity state to false
		ActivityStateConst.jumpToActivity = false;
		
		// Notifies ActivityStateObserver listeners with true after the state flag has been
		// cleared.
		ActivityStateObserver.getSharedInstance().raiseNotification(true);
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		// The flag is set after super.onBackPressed, which by default finishes the activity.
		ActivityStateConst.pdfViewerActivity = true;
	}
	
	public enum TAG
	{
		/**
		 * Values stored under "tag" in each row map; onRowClick switches on them.
		 */
		Number, Link, Location, Pages
	}
}
