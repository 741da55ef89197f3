package com.ralsavik.publisher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.ListSearchAsync;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.PageView;
import com.artifex.mupdfdemo.SearchData;
import com.artifex.mupdfdemo.SearchTask;
import com.artifex.mupdfdemo.SearchTaskResult;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.pageslider.LHTPageSlider;
import com.ralsavik.publisher.browse.JumpToActivity;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.datamanager.PreserveObjectManager;
import com.ralsavik.publisher.lhtobserver.events.ActivityStateObserver;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.models.JumpTo;
import com.ralsavik.publisher.sharedclasses.ActivityStateConst;
import com.ralsavik.publisher.utility.UtilityFunctons;
import com.ralsavik.utility.Utility;

import java.util.ArrayList;

public class MuPDFViewerActivity extends Activity implements ListSearchAsync.ListSearchListener,
		LHTPageSlider.onPageSelectedListener {

	public static final String PREVIEW_KEY = "preview";
	private static final int RequestCodeForJumpTo = 10;
	/** The core rendering instance */
	private MuPDFCore core;
	private String mFileName;
	private MuPDFReaderView mDocView;
	private View mButtonsView;
	private boolean mButtonsVisible;
	private TextView mPageNumberView;
	private LHTPageSlider mPageSlider;
	private AlertDialog.Builder mAlertBuilder;
	private LinearLayout mUpperLayout;
	private View mLowerLayout;
	private SearchTask mSearchTask;
	private boolean isNavigate;
	private boolean previewPDF;
	private boolean isPageSetteled;
	
	/** Back navigation is allowed only while a page is settled. */
	private boolean isBackButtonEnable = false;

	/**
	 * Records the last path segment as the file name, or the whole path when there is no slash.
	 * Any exception from the core constructor yields null instead of propagating.
	 */
	private MuPDFCore openFile(String path) {
		int lastSlashPos = path.lastIndexOf('/');
		mFileName = new String(lastSlashPos == -1 ? path : path
				.substring(lastSlashPos + 1));

		try {
			core = new MuPDFCore(path);
		} catch (Exception e) {
			return null;
		}
		return core;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAlertBuilder = new AlertDialog.Builder(this);
		// Read whether or not a core was retained, so a preview stays a preview after rotation.
		previewPDF = getIntent().getBooleanExtra(PREVIEW_KEY, false);
		if (core == null) {
			// A core retained across a configuration change is reused here; the file is opened
			// again only when none was handed over.
			core = (MuPDFCore) getLastNonConfigurationInstance();

			if (savedInstanceState != null
					&& savedInstanceState.containsKey("FileName")) {
				mFileName = savedInstanceState.getString("FileName");
			}
		}
		if (core == null) {
			Collateral collateral = getCollateralFromIntent();

			Uri uri = Uri.parse(Utility.getDestinationFilePath(this)
					+ collateral.collateralID + "_"
					+ collateral.collateralPdfUrl);

			if (previewPDF) {
				uri = Uri.parse(Utility.getDestinationFilePath(this)
						+ collateral.collateralID + "_"
						+ collateral.collateralPreviewPdfUrl);
			}

			// Decoding the encoded path turns escapes such as %20 back into plain characters
			// before the file is opened. The path is the destination folder followed by id,
			// underscore and file name, so id 7 and a.pdf end in "7_a.pdf".
			String path = Uri.decode(uri.getEncodedPath());
			core = openFile(path);
			// Clears any search highlight left by an earlier document, but only when a file is
			// freshly opened.
			SearchTaskResult.set(null);
		}
		// A null core means the file could not be opened, so only the alert is shown and no UI is
		// built.
		if (core == null) {
			showAlert();
		} else {
			createUI(savedInstanceState);
		}
	}

	private void showAlert() {
		AlertDialog alert = mAlertBuilder.create();
		alert.setTitle(R.string.open_failed);
		alert.setButton(AlertDialog.BUTTON_POSITIVE, "Dismiss",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		alert.show();
	}

	/**
	 * <p> Method Name: createUI </p>
	 * <p> Description: this method used to create layout that can contain
	 * buttons view and documents view.
	 * 
	 * @param savedInstanceState
	 * */
	public void createUI(Bundle savedInstanceState) {
		if (core == null)
			return;
		// Create the buttons view first, then the document view
		makeButtonsView();
		mDocView = new MuPDFReaderView(this) {
			private boolean showButtonsDisabled;

			public boolean onSingleTapUp(MotionEvent e) {
				if (!showButtonsDisabled) {
					if (!mButtonsVisible)
						showButtons();
					else
						hideButtons();
				}
				return super.onSingleTapUp(e);
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return super.onScroll(e1, e2, distanceX, distanceY);
			}

			public boolean onScaleBegin(ScaleGestureDetector d) {
				// Disabled showing the buttons until next touch.
				showButtonsDisabled = true;
				return super.onScaleBegin(d);
			}

			public boolean onTouchEvent(MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
					showButtonsDisabled = false;
				// Every touch is swallowed until the first page has settled.
				if (isPageSetteled == false) {
					return true;
				} else {
					return super.onTouchEvent(event);
				}
			}

			protected void onMoveToChild(int i) {
				if (core == null)
					return;
				mPageNumberView.setText(String.format("%d/%d", i + 1,
						core.countPages()));
				// With isNavigate true and the search field present, each page change searches
				// forward from the new page. The first change after a user-started search only
				// sets the flag, so that jump does not trigger another search.
				if (isNavigate && isSearchModeEnabled()) {
					search(1, i);
				} else {
					isNavigate = true;
				}
				mPageSlider.selectPage(i);
				setCurrentPageInCollateral(i);
				setBookmarkButton();

			};

			@Override
			protected void onSettle(View v) {
				// Back is allowed only while a page is settled.
				isBackButtonEnable = true;
				((PageView) v).addHq(true);
				isPageSetteled = true;
			}

			@Override
			protected void onUnsettle(View v) {
				isBackButtonEnable = false;
				((PageView) v).removeHq();
			}

			@Override
			protected void onNotInUse(View v) {
				((PageView) v).releaseResources();
			}
		};

		mDocView.setMuPDFCore(core);
		mDocView.setAdapter(new MuPDFPageAdapter(this,  core));
		mDocView.setLinksEnabled(true);
		
		setNavigationBar();

		mPageSlider.setOnPageSelectedListener(this);

		mSearchTask = new SearchTask(this, core) {
			@Override
			protected void onTextFound(SearchTaskResult result) {
				// An alert appears only for user-started searches; during background searches a
				// null result just clears the highlight, and result.pageNumber is read only when
				// isNavigate is false.
				if (result == null && !isNavigate) {
					mAlertBuilder
							.setTitle(SearchTaskResult.get() == null ? R.string.text_not_found
									: R.string.no_further_occurences_found);
					AlertDialog alert = mAlertBuilder.create();
					alert.setButton(AlertDialog.BUTTON_POSITIVE, "Dismiss",
							(DialogInterface.OnClickListener) null);
					alert.show();
					isNavigate = true;
				} else {
					SearchTaskResult.set(result);
					if (!isNavigate)
						mDocView.setDisplayedViewIndex(result.pageNumber);
					mDocView.resetupChildren();
				}
			}
		};

		// Reopens at the page stored in the collateral extra.
		mDocView.setDisplayedViewIndex(getCollateralFromIntent().currentPageNumber);
		if (savedInstanceState == null
				|| !savedInstanceState.getBoolean("ButtonsHidden", false))
			showButtons();

		RelativeLayout layout = new RelativeLayout(this) ;
		// The document view is added first so the buttons view draws above it.
		layout.addView(mDocView);
		layout.addView(mButtonsView);
		layout.setBackgroundResource(R.drawable.background);
		setContentView(layout);
		setBookmarkButton();
	}

	/**
	 * The search field exists only between addSearchView and the next setNavigationBar, both of
	 * which replace the upper layout's children.
	 */
	private boolean isSearchModeEnabled() {
		View searchView = findViewById(R.id.search_editText);
		if (searchView != null) {
			return true;
		}
		return false;
	}

	/**
	 * <p> Method Name: setCurrentPageInCollateral </p>
	 * <p> Description: method to set current visible page number of pdf in collateral
	 * given in intent</p>
	 * 
	 * @param currentPageNumber, current visible page number of pdf file
	 * */
	private void setCurrentPageInCollateral(int currentPageNumber) {
		// The changed collateral is written back as the intent extra, which this activity uses as
		// the single store of the current page and bookmarks.
		Collateral collateral = getCollateralFromIntent();
		collateral.currentPageNumber = currentPageNumber;
		setCollateralIntoIntent(collateral);
	}

	/**
	 * <p> Method Name: setBookmarkButton </p>
	 * <p> Description: set on off states of bookmark button for specific collateral.
	 * 
	 * */
	private void setBookmarkButton() {
		Button bookShelfButton = (Button) mButtonsView.findViewById(R.id.bookmark_button);
		if (bookShelfButton != null) {
			// Preview documents cannot be bookmarked, so the button is hidden.
			if (previewPDF == false) {
				Collateral collateral = getCollateralFromIntent();
				ArrayList<Integer> bookmarkData = getBookMarkData();
				if (bookmarkData == null) {
					bookShelfButton.setBackgroundResource(R.drawable.bookmark_button_selector);
				} else {
					if (bookmarkData.contains(collateral.currentPageNumber)) {
						bookShelfButton.setBackgroundResource(R.drawable.bookmarked_button_selector);
					} else {
						bookShelfButton.setBackgroundResource(R.drawable.bookmark_button_selector);
					}
				}
			} else {
				bookShelfButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * <p> Method Name: searchButtonClicked </p>
	 * <p> Description: search button callback event performed for new layout for search.
	 * */
	public void searchButtonClicked(View v) {
		addSearchView();// adding search view just under navigation bar.
		setSearchFeature();// setting search features for search view.
		setPageScrollerBarVisibility(View.GONE); // hiding scroller bar.
		setArrowButtonsVisibility(View.VISIBLE); // setting up an arrow buttons
													// just as hiding a page
													// scroller bar.

		final EditText editText = (EditText) findViewById(R.id.search_editText);

		editText.requestFocus();
		editText.setFocusable(true);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * <p> Method Name: setArrowButtonsVisibility </p>
	 * <p> Description: method to hide and show arrow buttons.
	 * 
	 * */
	private void setArrowButtonsVisibility(int visibilityMode) {
		LinearLayout arrowButtonsContainer = (LinearLayout) findViewById(R.id.arrow_buttons_container);
		arrowButtonsContainer.setVisibility(visibilityMode);
	}

	/**
	 * <p> Method Name: setPageScrollerBarVisibility  </p>
	 * <p> Description: method to hide and show bottom page scroller bar.
	 * 
	 * */
	private void setPageScrollerBarVisibility(int visibilityMode) {
		RelativeLayout pageScrollerBarContainer = (RelativeLayout) findViewById(R.id.page_scroller_container);
		pageScrollerBarContainer.setVisibility(visibilityMode);
	}

	/**
	 * <p> Method Name: setSearchFeature </p>
	 * <p> Description: method to add search features to search edittext
	 * */
	private void setSearchFeature() {
		final EditText editText = (EditText) findViewById(R.id.search_editText);

		if (editText != null) {
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int imeActionType,
						KeyEvent event) {
					boolean isConsumed = false;
					// Only the keyboard search action starts a whole-document list search; blank
					// input is not searched and the field is cleared.
					if (imeActionType == EditorInfo.IME_ACTION_SEARCH) {
						SearchTaskResult.set(null);
						isNavigate = false;
						String searchString = getSearchString();
						if (searchString != null) {
							ListSearchAsync listSearchAsync = new ListSearchAsync(
									MuPDFViewerActivity.this, core);
							listSearchAsync.execute(new String[] { searchString });
						}
						Utility.hideSoftKeyboard(MuPDFViewerActivity.this,
								v.getApplicationWindowToken());
						isConsumed = true;
					}
					return isConsumed;
				}
			});
		}
	}

	/**
	 * <p> Method Name: getSearchString </p>
	 * <p> Description: method to get the search string entered by the user.
	 * 
	 * */
	private String getSearchString() {
		String searchString = null;
		final EditText editText = (EditText) findViewById(R.id.search_editText);

		if (editText != null
				&& !editText.getText().toString().trim().equals("")) {
			searchString = editText.getText().toString().trim();
		} else {
			editText.setText("");
		}
		return searchString;
	}

	/**
	 * <p> Method Name: search </p>
	 * <p> Description: method to perform search operation
	 * @param direction
	 * @param currentPage
	 * */
	void search(int direction, int currentPage) {
		EditText editText = (EditText) findViewById(R.id.search_editText);
		if (editText != null
				&& !editText.getText().toString().trim().equals("")) {

			Utility.hideSoftKeyboard(MuPDFViewerActivity.this,
					editText.getApplicationWindowToken());
			if (isNavigate)
				mSearchTask.setProgressBar(false);
			else
				mSearchTask.setProgressBar(true);
			mSearchTask.go(editText.getText().toString(), direction,
					currentPage, -1);
		} else if (editText != null) {
			editText.setText("");
		}
	}

	/**
	 * <p> Method Name: onSearchClearButtonClicked </p>
	 * <p> Description: search edit text clear button clicked event.
	 * 
	 * */
	public void onSearchClearButtonClicked(View view) {
		EditText editText = (EditText) findViewById(R.id.search_editText);
		// A first tap clears the text; a tap on an empty field hides the keyboard instead.
		if (editText.getText().toString().length() == 0) {
			Utility.hideSoftKeyboard(MuPDFViewerActivity.this,
					view.getApplicationWindowToken());
		} else {
			editText.setText("");
		}
	}

	/**
	 * <p> Method Name: searchLeftClicked </p>
	 * <p> Description: search left button clicked event. Navigates document to left
	 * @param view
	 * */
	public void searchLeftClicked(View view) {
		isNavigate = false;
		Collateral collateral = getCollateralFromIntent();
		// The start page steps one back but never below 0: page 5 searches from 4, page 0 from 0.
		search(-1,
				collateral.currentPageNumber == 0 ? 0
						: collateral.currentPageNumber - 1);
	}

	/**
	 * <p> Method Name: searchRightClicked</p>
	 * <p> Description: search right button clicked event. navigate toward right. 
	 * 
	 * @param view
	 * */
	public void searchRightClicked(View view) {
		isNavigate = false;
		Collateral collateral = getCollateralFromIntent();
		// The start page steps one forward but never past the last page: with 10 pages, page 9
		// stays 9.
		search(
				1,
				collateral.currentPageNumber == core.countPages() - 1 ? collateral.currentPageNumber
						: collateral.currentPageNumber + 1);

	}

	/**
	 * <p> Method Name: cancelSearchClicked </p>
	 * <p> Description: cancel search button clicked event.
	 * @param view
	 * */
	public void cancelSearchClicked(View view) {
		SearchTaskResult.set(null);
		mDocView.resetupChildren();
		setArrowButtonsVisibility(View.GONE);
		setPageScrollerBarVisibility(View.VISIBLE);
		setNavigationBar();
		Utility.hideSoftKeyboard(MuPDFViewerActivity.this,
				view.getApplicationWindowToken());
	}

	/**
	 * <p> Method Name: addSearchView </p>
	 * <p> Description: add search view to container just under navigation bar.
	 * */
	private void addSearchView() {
		// invoking search for pdf.
		mUpperLayout.removeAllViews();
		RelativeLayout SearchView = (RelativeLayout) View.inflate(this, R.layout.search_for_pdf, null);
		mUpperLayout.addView(SearchView);

		TextView mRedLineView = (TextView) View.inflate(this,
				R.layout.red_line_view, null);
		mUpperLayout.addView(mRedLineView);
	}

	/**
	 * <p> Method Name: setNavigationBar </p>
	 * <p> Description: method to set navigation bar for viewing pdf.
	 * 
	 * */
	private void setNavigationBar() {
		mUpperLayout.removeAllViews();

		NavigationBarControl navigationBarControl = new NavigationBarControl(
				this);
		navigationBarControl.backgroundResourceID = R.drawable.nav_bar;
		navigationBarControl.headerText = getCollateralFromIntent().collateralName;

		navigationBarControl.rightButtonResourceID = R.drawable.search_button_selector;

		navigationBarControl.rightButtonCallBackMethodName = "searchButtonClicked";

		// Each buttonsPosition comes with its own cast, RelativeLayout for 0 and LinearLayout for
		// 2, so changing one means changing the other. An alpha of 200 out of 255 leaves the bar
		// about 78 percent opaque.
		if (previewPDF) {
			navigationBarControl.buttonsPosition = 0;
			RelativeLayout navigationBar = (RelativeLayout) navigationBarControl
					.getNavigationBar();
			navigationBar.getBackground().setAlpha(200);
			mUpperLayout.addView(navigationBar, 0);
		} else {
			navigationBarControl.buttonsPosition = 2;
			LinearLayout navigationBar = (LinearLayout) navigationBarControl
					.getNavigationBar();
			navigationBar.getBackground().setAlpha(200);
			mUpperLayout.addView(navigationBar, 0);
		}

		TextView mRedLineView = (TextView) View.inflate(this,
				R.layout.red_line_view, null);
		mUpperLayout.addView(mRedLineView);
	}

	/**
	 * <p> Method Name: bookMarkButtonClicked </p>
	 * <p> Description: bookmark button clicked event.
	 * 
	 * @param view
	 * */
	public void bookMarkButtonClicked(View view) {
		Collateral collateral = getCollateralFromIntent();
		ArrayList<Integer> bookmarkData = getBookMarkData();

		if (bookmarkData == null) {
			bookmarkData = new ArrayList<Integer>();
		}
		Button bookShelfButton = (Button) mButtonsView.findViewById(R.id.bookmark_button);
		// Bookmarks toggle per page, and the contains check keeps a page from being added twice.
		if (bookmarkData.contains(collateral.currentPageNumber)) {
			// Boxing to Integer makes remove work by value; remove(int) would remove by index.
			bookmarkData.remove(Integer.valueOf(collateral.currentPageNumber));
			bookShelfButton.setBackgroundResource(R.drawable.bookmark_button_selector);
		} else {
			bookmarkData.add(collateral.currentPageNumber);
			bookShelfButton.setBackgroundResource(R.drawable.bookmarked_button_selector);
		}
		setBookMarkData(bookmarkData);
	}

	/**
	 * <p> Method Name: getCollateralFromIntent </p>
	 * <p> Description: methd to retrieving collateral object from intent
	 * */
	private Collateral getCollateralFromIntent() {
		Intent intent = getIntent();
		Collateral collateral = intent.getParcelableExtra(Collateral.class
				.getSimpleName());

		return collateral;
	}

	/**
	 * <p> Method Name: setCollateralIntoIntent </p>
	 * <p> Description: method tp set collateral object into intent
	 * */
	private void setCollateralIntoIntent(Collateral collateral) {
		Intent intent = getIntent();
		intent.putExtra(Collateral.class.getSimpleName(), collateral);
	}

	/**
	 * <p> Method Name : getBookMarkData </p>
	 * <p> Description: to get bookmark data from collateral
	 * */
	private ArrayList<Integer> getBookMarkData() {
		Collateral collateral = getCollateralFromIntent();
		ArrayList<Integer> bookmarkData = null;
		if (collateral.jumpTo != null) {
			bookmarkData = collateral.jumpTo.bookmarks;
		}
		return bookmarkData;
	}

	/**
	 * <p> Method Name: setBookMarkData</p>
	 * <p> Description: method to set bookmarked data into collateral
	 * */
	private void setBookMarkData(ArrayList<Integer> bookmark) {
		Collateral collateral = getCollateralFromIntent();
		JumpTo jumpTo;
		// A JumpTo is created on first use so bookmarks can be stored on a collateral that has
		// none.
		if (collateral.jumpTo == null) {
			jumpTo = new JumpTo();
		} else {
			jumpTo = collateral.jumpTo;
		}

		jumpTo.bookmarks = bookmark;
		collateral.jumpTo = jumpTo;
		setCollateralIntoIntent(collateral);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RequestCodeForJumpTo && resultCode == RESULT_OK) {
			Collateral collateral = data.getParcelableExtra(Collateral.class
					.getSimpleName());
			setCollateralIntoIntent(collateral);
			mDocView.setDisplayedViewIndex(collateral.currentPageNumber);
		} else if (requestCode == 100 && data != null) {
			mDocView.setDisplayedViewIndex(resultCode);
			search(1, resultCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hands the open core to the next instance across a configuration change and clears the field,
	 * so onDestroy of this instance does not destroy a core the new instance will reuse.
	 */
	public Object onRetainNonConfigurationInstance() {
		MuPDFCore mycore = core;
		core = null;
		return mycore;
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mFileName != null && mDocView != null) {
			outState.putString("FileName", mFileName);
		}
		// The flag is stored only when hidden; createUI shows the buttons unless it is true.
		if (!mButtonsVisible)
			outState.putBoolean("ButtonsHidden", true);
	}

	protected void onPause() {
		super.onPause();

		// Stops a running search so it does not report to a paused activity.
		if (mSearchTask != null)
			mSearchTask.stop();

		// mDocView is set only once createUI has run, so nothing is preserved when the file failed
		// to open. Preview documents are never preserved.
		if (mFileName != null && mDocView != null) {
			if (previewPDF == false) {
				PreserveObjectManager.getSharedInstance()
						.addCollateralToPreserveObject(
								this,
								getCollateralFromIntent(),
								DataManager
										.getSharedInstance()
										.getSeriesObjectOfCollateral(
												getCollateralFromIntent(),
												this));
			}
		}
	}

	@Override
	protected void onStop() {
			super.onStop();
			ActivityStateConst.pdfViewerActivity = false;
			ActivityStateObserver.getSharedInstance().raiseNotification(true);
	}
	@Override
	public void onStart() {
			super.onStart();
			ActivityStateConst.pdfViewerActivity = true;

			// The refresh runs once per set preference flag, which is cleared right after.
			if (DataManager.getSharedInstance().getBoolFromSharedPreferences(this)) {
				getLatestData();
				DataManager.getSharedInstance().setBoolInSharedPreferences(this, false);
			}	
		
	}
	
	/**
	 * <p> Method Name: getLatestData</p>
	 * <p> Descriptiion: to get latest data from the web based on the time stamp.
	 */
	private void getLatestData() {
		LHTPublisher.getSharedInstance(this).getLatestDataFromWebBasedOnTimeStamp(this);
	}
	
	public void onDestroy() {
		// After onRetainNonConfigurationInstance the core is null here, so a retained core is not
		// destroyed.
		if (core != null)
			core.onDestroy();
		core = null;
		super.onDestroy();
	}

	/**
	 * <p> Method Name: showButtons</p>
	 * <P> Description: this method to shows button view for pdf viewer. like search, book mark etc.
	 * 
	 * */
	void showButtons() {
		if (core == null)
			return;
		if (!mButtonsVisible) {
			mButtonsVisible = true;
			// Update page number text
			int index = mDocView.getDisplayedViewIndex();
			updatePageNumView(index);

			// The upper bar slides down from one bar height above and is made visible as the slide
			// starts; the lower bar slides up by the slider height and becomes visible when it
			// ends.
			Animation anim = new TranslateAnimation(0, 0, -mUpperLayout
					.getHeight(), 0);
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					mUpperLayout.setVisibility(View.VISIBLE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
				}
			});
			mUpperLayout.startAnimation(anim);

			anim = new TranslateAnimation(0, 0, mPageSlider.getHeight(), 0);
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					mLowerLayout.setVisibility(View.VISIBLE);
				}
			});
			mLowerLayout.startAnimation(anim);
		}
	}

	/**
	 * <p> Method Name: hideButtons </p>
	 * <p> Description: method to hide button view of pdf viewer.
	 * 
	 * */
	void hideButtons() {
		if (mButtonsVisible) {
			mButtonsVisible = false;

			// Bars end INVISIBLE rather than GONE, so the layout keeps their space and heights
			// stay available for the next show animation.
			Animation anim = new TranslateAnimation(0, 0, 0, -mUpperLayout
					.getHeight());
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					mUpperLayout.setVisibility(View.INVISIBLE);
				}
			});
			mUpperLayout.startAnimation(anim);

			anim = new TranslateAnimation(0, 0, 0, mPageSlider.getHeight());
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					mLowerLayout.setVisibility(View.INVISIBLE);
				}
			});

			Utility.hideSoftKeyboard(MuPDFViewerActivity.this,
					mDocView.getApplicationWindowToken());

			mLowerLayout.startAnimation(anim);
		}
	}

	/**
	 * <p> Method Name: updatePageNumView </p>
	 * <p> Description:method responsible for updating page number view
	 * @param index of current page visible to user.
	 * */
	void updatePageNumView(int index) {
		if (core == null)
			return;
		mPageNumberView.setText(String.format("%d/%d", index + 1, core
				.countPages()));
	}

	/**
	 * <p> Method Name: getSliderWidth </p>
	 * <p> Description: method to retrieve slider bar width which adjust view
	 * according device screen size and fit in device
	 * */
	private int getSliderWidth() {
		// Getting device screen size
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int sliderWidth = metrics.widthPixels; 
		// removing the side margins.
		sliderWidth = (int) (sliderWidth - (getResources().getDimension(R.dimen.margin_medium) * 2));

		if (previewPDF == false) {
			// Without preview, both icon widths and four margins are removed. At 1080 px wide with
			// 16 px margins and icons of 96 and 80 px, the slider is 1080 - 96 - 80 - 64 = 840 px;
			// in preview it is 1080 - 32 = 1048 px.
			sliderWidth = (int) (metrics.widthPixels
					- (getResources()
							.getDrawable(R.drawable.book_icon)
							.getMinimumWidth())
					- (getResources()
							.getDrawable(R.drawable.bookmark_button)
							.getMinimumWidth()) - (getResources().getDimension(R.dimen.margin_medium) * 4));
		}
		return sliderWidth;
	}

	/**
	 * <p> Method Name: getSliderLeftSideMargin</p>
	 * <p> Description: method to get left side margin or starting position of a slider.
	 * @return leftmargin
	 * */
	private int getSliderLeftSideMargin() {
		// The dimension is truncated to int before doubling, so 16.5 px gives 32. Without preview
		// the gap is the bookmark icon width plus two margins.
		int leftmargin = (int) (getResources().getDimension(R.dimen.margin_medium)) * 2;

		if (previewPDF == false) {
			leftmargin = (int) ((getResources().getDrawable(
					R.drawable.bookmark_button).getMinimumWidth()) + (getResources()
					.getDimension(R.dimen.margin_medium)) * 2);
		}
		return leftmargin;
	}

	/**
	 * <p> Method Name: makeButtonsView </p>
	 * <P> Description: this method to set page slider and its behaviour. also method initializes controls
	 * of pdf viewer.
	 * 
	 * */
	void makeButtonsView() {
		mButtonsView = getLayoutInflater().inflate(R.layout.pdf_viewer_layout, null);
		
		mPageSlider = (LHTPageSlider) View.inflate(this, R.layout.page_slider_for_pdfviewer, null);

		LinearLayout pageSlider_container = (LinearLayout) mButtonsView.findViewById(R.id.page_slider_container);
		// Width and left gap are assigned before the selector is centred and pages are added.
		mPageSlider.mSliderWidth = getSliderWidth();
		mPageSlider.mLeftSideGap = getSliderLeftSideMargin();
		mPageSlider.positionPageSelectorToCenter();
		mPageSlider.addPaddingToNumberView();
		mPageSlider.addPages(core.countPages());

		pageSlider_container.addView(mPageSlider);
		
		mPageNumberView = (TextView) mButtonsView.findViewById(R.id.pageNumber);

		mUpperLayout = (LinearLayout) mButtonsView.findViewById(R.id.upperLayout);

		// Consuming touches on the bars keeps taps on them from reaching the document view and
		// toggling the buttons.
		mUpperLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		mLowerLayout = mButtonsView.findViewById(R.id.lowerLayout);
		
		mLowerLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		View pageSliderBg = mButtonsView.findViewById(R.id.lowerLayout2);
		pageSliderBg.getBackground().setAlpha(200);
		
		Button bookIcon = (Button) mButtonsView.findViewById(R.id.gotoButton);
		bookIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Navigation is skipped while a child with id 200 is present under the document
				// view; the page count is passed so the jump screen can bound its choice.
				if(mDocView.findViewById(200) == null){
					UtilityFunctons.LHTLogs("loader not found - navigating", false);
					Intent intent = new Intent(MuPDFViewerActivity.this, JumpToActivity.class);
					intent.putExtra(Collateral.class.getSimpleName(), getCollateralFromIntent());
					intent.putExtra("count", core.countPages());
					startActivityForResult(intent, RequestCodeForJumpTo);
				} else {
					UtilityFunctons.LHTLogs("loader found - no navigate", false);
				}
			}
		});

		if (previewPDF) {
			bookIcon.setVisibility(View.GONE);
		}
		mUpperLayout.setVisibility(View.VISIBLE);
		mLowerLayout.setVisibility(View.VISIBLE);
		mPageNumberView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the id 200 view is present or no page is settled. Without a
		// document view (the file failed to open) it leaves.
		if (mDocView == null)
			super.onBackPressed();
		else if (mDocView.findViewById(200) == null) {	
			if(isBackButtonEnable)
				super.onBackPressed();
		}
	}

	@Override
	public void onSearchCompleted(ArrayList<SearchData> searchList) {
		// Results go through SearchResultManager and only the file path goes in the intent.
		// Request code 100 must match the branch in onActivityResult.
		if (searchList != null && searchList.size() > 0) {
			Intent intent = new Intent(this, MuPDFListSearchActivity.class);
			SearchResultManager.getSharedInstance().setSearchResult(searchList);
			Collateral collateral = getCollateralFromIntent();
			// Built the same way as in onCreate, so the list screen opens the same file this
			// viewer shows.
			String pdf_url = Utility.getDestinationFilePath(this)
					+ collateral.collateralID + "_"
					+ collateral.collateralPdfUrl;
			if (previewPDF) {
				pdf_url = Utility.getDestinationFilePath(this)
						+ collateral.collateralID + "_"
						+ collateral.collateralPreviewPdfUrl;
			}
			intent.putExtra("pdf_url", pdf_url);
			startActivityForResult(intent, 100);
		} else {
			mAlertBuilder.setTitle(R.string.text_not_found);

			AlertDialog alert = mAlertBuilder.create();

			alert.setButton(AlertDialog.BUTTON_POSITIVE, "Dismiss",
					(DialogInterface.OnClickListener) null);
			alert.show();
		}
	}

	@Override
	public void onPageSeleceted(int position) {
		mDocView.setDisplayedViewIndex(position);
		updatePageNumView(position);
	}

	@Override
	public void onPageChanged(int pageNumber) {
		updatePageNumView(pageNumber);
	}
}
