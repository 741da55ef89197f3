package com.ralsavik.publisher.featured;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralsavik.lhtuserauthentication.sharedclasses.SharedMethod;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.browse.CollateralDetailActivity;
import com.ralsavik.publisher.customcell.CollateralCell;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.lhtobserver.events.CollateralDeleteObserver;
import com.ralsavik.publisher.lhtobserver.events.PricesFromPlayStoreResponseObserver;
import com.ralsavik.publisher.lhtobserver.events.UserCloudDataResponseObserver;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.models.Featured;
import com.ralsavik.userauthenticationobserverevents.UserLogoutSuccessfulObserver;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Shows featured offers as one flat list, one row per collateral. The list is rebuilt whenever any
 * of the four shared observers it joins in onViewCreated notifies; it leaves them in onDestroyView.
 */
public class FeaturedListFragment extends Fragment implements Observer,AddScrollerFragment.OnBannerLoaded, AdapterView.OnItemClickListener {

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View fragmentView = inflater.inflate(R.layout.featured_list_view, container, false);
		return fragmentView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		// Pairs with removeObserver in onDestroyView, so a view made again (the fragment still
		// attached) registers again; both sides must list the same four observers.
		this.addObserver();
		// The list is built here rather than in onCreateView because loadListView finds the
		// ListView through getView().
		this.getFeaturedCollaterals();
	}
	@Override
	public void update(Observable observable, Object data) 
	{
		
		
			// Any of the four sources triggers a full rebuild from DataManager; the data argument
			// is ignored, and so are notifications from any other Observable.
			if(observable != null && (observable instanceof CollateralDeleteObserver || observable instanceof UserLogoutSuccessfulObserver || observable instanceof UserCloudDataResponseObserver || observable instanceof PricesFromPlayStoreResponseObserver))
			{
				this.getFeaturedCollaterals();
			}
		
		
		
	}
	/**
	 * Method  Name: addObserver <br/>
	 * @description: This method attaches FeaturedList object as observer to the collateral delete, user logout, user cloud data and play store prices observers
	 */
	private void addObserver()
	{
		CollateralDeleteObserver.getSharedInstance().addObserver(this);
		UserLogoutSuccessfulObserver.getSharedInstance().addObserver(this);
		UserCloudDataResponseObserver.getSharedInstance().addObserver(this);
		PricesFromPlayStoreResponseObserver.getSharedInstance().addObserver(this);
	}

	/**
	 * @method Name: getAllCollaterals <br/>
	 * @description: This method builds the collateral rows from the featured data and also sets offer ids and backgroundDrawableIds to display background in listview
	 * @return ArrayList<CollateralOfferModel>
	 */
	private ArrayList<CollateralOfferModel> getAllCollaterals(Featured[] featuredArray)
	{
		ArrayList<CollateralOfferModel> collateralArray		= null;
	
		// A null featured array returns null, which the caller logs as missing data; an empty
		// array gives an empty list instead.
		if(featuredArray == null) return null;
		if(collateralArray == null) collateralArray		= new ArrayList<CollateralOfferModel>();
		// Rows follow offer order, then series order, then collateral order within each series.
		for(int featuredCount = 0; featuredCount < featuredArray.length; featuredCount++)
		{
			for(int streamCount = 0; streamCount < featuredArray[featuredCount].seriesArray.length; streamCount++)
			{
				for(int collateralCount = 0; collateralCount < featuredArray[featuredCount].seriesArray[streamCount].collaterals.length; collateralCount++)
				{
					CollateralOfferModel collateralOfferModelObj	= new CollateralOfferModel();
					collateralOfferModelObj.collateral			= featuredArray[featuredCount].seriesArray[streamCount].collaterals[collateralCount];
					// Only the row at series 0, collateral 0 carries the offer name and id, so
					// each offer shows its header once. If that series has no collaterals, the
					// offer gets no header row. Example: series of 2 and 1 collaterals give
					// upper_row, center_row, bottom_row.
					if(streamCount == 0 && collateralCount == 0)
					{
						collateralOfferModelObj.offerName			= featuredArray[featuredCount].offerName;
						collateralOfferModelObj.offerId			= featuredArray[featuredCount].offerId;
						
						collateralOfferModelObj.backgroundDrawableId	= R.drawable.upper_row;
						// single_cell applies only when the offer has exactly one series holding
						// exactly one collateral.
						if(featuredArray[featuredCount].seriesArray[streamCount].collaterals.length == 1 && featuredArray[featuredCount].seriesArray.length == 1)
						{
							collateralOfferModelObj.backgroundDrawableId	= R.drawable.single_cell;
						}
					}
					else if(streamCount == (featuredArray[featuredCount].seriesArray.length - 1) && collateralCount == (featuredArray[featuredCount].seriesArray[streamCount].collaterals.length - 1))
					{
						collateralOfferModelObj.backgroundDrawableId	= R.drawable.bottom_row;
					}
					else
					{
						collateralOfferModelObj.backgroundDrawableId	= R.drawable.center_row;
					}
					
					collateralArray.add(collateralOfferModelObj);
				}
			}
		}
		return collateralArray;
	}
	/**
	 * Method Name: getFeaturedCollaterals <br/>
	 * @description:This method get the collaterals from the DataManager relational to the Featured Object in DM, and then calls loadListView method to prepare listview  
	 */
	private void getFeaturedCollaterals()
	{
		Featured[] featuredObjArray 				= DataManager.getSharedInstance().getFearuredModelObject(this.getActivity());
		ArrayList<CollateralOfferModel> collaterals	= this.getAllCollaterals(featuredObjArray);
		if(collaterals != null)
		{
			this.loadListView(collaterals);
		}
		else
		{
			SharedMethod.LHTLogs("Featured Data was null in DataManager", true);
		}
	}
	/**
	 * Method Name: loadListView <br/>
	 * @description: This method first find the listview view from the layout then attach adapter to it and also attach itself as item click listener
	 * @param arrayList
	 */
	private void loadListView(ArrayList<CollateralOfferModel> arrayList)
	{
		ListView featured_listView 	= (ListView)getView().findViewById(R.id.featured_listview);
		int selectionIndex			= 0;
		// The header is added only once, so later reloads reuse it. It occupies list position 0,
		// is not selectable (tapping it opens nothing), and shifts every row down by one.
		if(featured_listView.getHeaderViewsCount()==0)
		{
			View view=View.inflate(getActivity(), R.layout.listview_header, null);
			featured_listView.addHeaderView(view, null, false);
		}
		CollateralAdapter adapterObj 	= new CollateralAdapter();
		adapterObj.collaterals		= arrayList;
		// The scroll position is read before setAdapter, which returns the list to the top. A
		// value of 0 is not restored because that is already where the new adapter starts.
		if(featured_listView.getAdapter() != null)
		{
			// This position counts the header, as setSelection does, so the value round-trips
			// unchanged.
			selectionIndex = featured_listView.getFirstVisiblePosition();
		}
		featured_listView.setAdapter(adapterObj);
		featured_listView.setOnItemClickListener(this);
		// The adapter also listens to scrolling so it can defer image loading while the list
		// moves.
		featured_listView.setOnScrollListener(adapterObj);
		if(selectionIndex > 0)
		{
			featured_listView.setSelection(selectionIndex);
		}
	}
	/**
	 * @Class name:CollateralOfferModel <br/>
	 * @description: This class contain a single record that should be displayed on the listview
	 * it contain offer id, offer name(works only first row of the stream in listview will be filled
	 * with data), colltral object and its desired backgrounddrawbale id
	 *
	 */
	private class CollateralOfferModel
	{
		String offerId;
		String offerName;
		Collateral collateral;
		int backgroundDrawableId;
	}
	/**
	 * @Class Name: CollateralAdapter <br/>
	 * @description: this class has been taken as ListAdapter and scroll listener for the featured listview
	 *
	 */
	private class CollateralAdapter extends BaseAdapter implements AbsListView.OnScrollListener
	{
		public ArrayList<CollateralOfferModel> collaterals;
		private boolean mBusy = false;
	
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() 
		{
			return collaterals.size();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) 
		{
			return collaterals.get(position);
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertedView, ViewGroup parent) 
		{

			if (convertedView == null) 
			{
				convertedView = View.inflate(getActivity(), R.layout.collateral_row, null);
			}
			
			//calling method to set data on view only if scrolling is idle
			if (!mBusy) 
			{
				// The Boolean tag records whether images were requested for this row's current
				// binding. onScrollStateChanged reads it back.
				convertedView.setTag(true);
				this.setDataOnView(position, convertedView, true);
				
			} 
			else 
			{
				convertedView.setTag(false);
				this.setDataOnView(position, convertedView, false);
			}
			
			return convertedView;
		}

		

		/**
		* Binds the row data on the collateral cell; images are loaded only when imageDownload is true
		*/
		
		private void setDataOnView(int position, View convertedView, boolean imageDownload) 
		{
			CollateralCell collateralCellObj	= (CollateralCell)convertedView;

			/*
			 * Getting collateral Object from Array of collateral and then calling setDataOnView method on collateral Cell.
			 * In Row View Only 1 collateral has to be shown hence no need to
			 * get array of collaterals.
			 * In case of 1st cell in collateralCellObj, its section header should be visible
			 */
			Collateral collateralObj		= collaterals.get(position).collateral;
			String offerId 					= collaterals.get(position).offerId;
			String nameOfOffer 				= collaterals.get(position).offerName;
			// Only rows carrying both a non-blank offer id and name get a header. Every other row
			// clears it, because recycled views may still show an earlier header.
			if(offerId == null || offerId.trim().equals("") || nameOfOffer == null || nameOfOffer.trim().equals(""))
			{
				//setting header of offer invisible on collateral Cell
				collateralCellObj.removeSectionHeader();
			}
			else
			{
				collateralCellObj.setSectionHeader(nameOfOffer);
			}
			collateralCellObj.setDataOnView(collateralObj, this.getCount(), position, collaterals.get(position).backgroundDrawableId, imageDownload);
		}

		/* (non-Javadoc)
		 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// Handling Scroll state
			switch (scrollState) 
			{
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// getting first visible item and total visible item
				int firstVisibleItem	= view.getFirstVisiblePosition();
				int visibleItemCount	= view.getChildCount();
				
				// Getting ListView Object
				ListView listview		= (ListView) view;
				
				// If List View has header view then first visible item will be reduce by 1 
				if(listview.getHeaderViewsCount() > 0)
				{
					// getFirstVisiblePosition counts the header, so subtracting one gives the
					// adapter index. Example: with the header on screen, child 0 maps to -1 and
					// child 1 maps to row 0.
					--firstVisibleItem;
				}
				
				// Iterating items which were visible and has downloaded flag as false
				for (int i = 0; i < visibleItemCount; i++)
				{
					// Getting View Object From Visible items and then checking its tag (download flag)
					View listItemView = view.getChildAt(i);
					// Views whose tag was never set are skipped. equals(false) matches the
					// autoboxed Boolean set in getView.
					if (listItemView.getTag()!=null && listItemView.getTag().equals(false))
					{
						// Setting View on data and starting update of images related to this cell
						int itemPosition = firstVisibleItem + i;
						this.setDataOnView(itemPosition,listItemView,true);
						listItemView.setTag(true);
					}
				}
				mBusy = false;
				break;
			// Touch dragging and flinging both defer image loading until the next idle state.
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// Making mBusy equals to true
				mBusy = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				// Making mBusy equals to true
				mBusy = true;
				break;
			default:
				break;

			}
		}

		/* (non-Javadoc)
		 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
		{
			// NO implementation 
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralsavik.publisher.featured.AddScrollerFragment.OnBannerLoaded#OnBannerDidLoad()
	 */
	@Override
	public void OnBannerDidLoad() 
	{
		
	}
	
	
	/**
	 * Calling To launch collateral detail screen and passing the collateral object
	 * @param collateral
	 */
	private void launchCollateralListScreen(Collateral collateral) 
	{
		
		Intent intent	= new Intent(getActivity(),CollateralDetailActivity.class);
		// The extra key is Collateral's simple class name, and the detail activity must read that
		// same key.
		intent.putExtra(Collateral.class.getSimpleName(), collateral);
		this.startActivityForResult(intent, 2);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		// The parent's adapter accounts for the header, so the click position maps straight to a
		// row.
		CollateralOfferModel collsteralOfferModel	= (CollateralOfferModel) ((Adapter)parent.getAdapter()).getItem(position);
		this.launchCollateralListScreen(collsteralOfferModel.collateral);
	}
	
	
	/**
	 * Method Name: removeObserver <br/>
	 * @description:This method removes FeaturedList object as observer from the observers it was attached to when FeaturedList view is about to be destroyed  
	 */
	private void removeObserver()
	{
		UserLogoutSuccessfulObserver.getSharedInstance().deleteObserver(this);
		CollateralDeleteObserver.getSharedInstance().deleteObserver(this);
		UserCloudDataResponseObserver.getSharedInstance().deleteObserver(this);
		PricesFromPlayStoreResponseObserver.getSharedInstance().deleteObserver(this);
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() 
	{
		// Unregistering here stops update from rebuilding a list whose view is being destroyed.
		this.removeObserver();
		super.onDestroyView();
	}
}
