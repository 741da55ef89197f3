/*
 * Holds the constants the client uses to talk to its web service: the request base URL, service
 * names, keys for posted data and response fields, upload folder names, and three enums that pair
 * each value with a tag. In the code shown, both makeCallToWebService overloads set baseUrl as the
 * base URL of every request and add the device ID under deviceId. sendPurchaseDetailsOnServer
 * builds its post map from the user, password and purchase keys.
 */
package com.ralsavik.publisher.datamanager.CMLibrary;

public class WebServiceConst {
	
	/**
	 * Both makeCallToWebService overloads set this as the request base URL. The service name goes
	 * separately into the request's webServiceURL from their url argument.
	 */
	public final static String baseUrl = "https://digital.example/ppdapi/index.php/webservice/";

	/**
	 * A relative path. baseUrlForImages ends with this same segment after the host.
	 */
	public final static String pdfServerPath = "application/uploads/";

	
	// used for pdf download
	public final static String baseUrlForPdfWebService = "https://digital.example/webservice/";
	
	public final static String baseUrlForImages = "https://digital.example/application/uploads/";
	
	public final static String addTransactionData = "addTransactionData";
	
	/**
	 * Holds the same string as the tag of FEEDBACK.response.
	 */
	public static final String response = "response";

	/**
	 * sendPurchaseDetailsOnServer sends the logged-in user's name under this key, and the matching
	 * password under password, with every stored transaction it posts.
	 */
	public final static String userName = "username";
	
	/**
	 * makeCallToWebService puts the device ID under this key in every post map. If the caller
	 * passed null, it first creates an empty map. Any value the caller stored under the same key
	 * is overwritten.
	 */
	public final static String deviceId = "device_id";
	
	public final static String password = "password";

	// Tags
	public final static String getLatestData = "getLatestData";
	
	public final static String isActive = "is_active";
	
	public final static String active = "active";
	
	public final static String getExternalLinksAndJumpLinksForCollateral = "getExternalLinksAndJumpLinksForCollateral"; 
	
    public final static String getDataForAllBanners = "getDataForAllBanners";
	
	public final static String getDataForCategory = "getDataForCategory";
	
	public final static String getDataForAllFeatures = "getDataForAllFeatures";
	
	public final static String getDataForActiveFeatures = "getDataForActiveFeatures"; 
	
	public final static String getAllPurchasedDataForUser = "getAllPurchasedDataForUser";
	
	public final static String sendFeedback = "sendFeedback";
	
	public static final String getLatestTimeStamp = "getLatestTimeStamp";
	
	/*****
	 * Used for keys in image folder
	 */
	
	public final static String Thumbnail = "cover/";
	
	public final static String ImagesOfSeries = "series/";
	
	public final static String addBannerSubFolder = "banner/";
	
	public final static String Pdf= "pdf/";
	
	public final static String PdfPreview = "preview/";
	
	public final static String parentId = "parent_id";
	
	public final static String numberOfIssues = "number_of_issues";
	
	public final static String price = "price";
	
	public final static String deviceTypeID = "device_type_id"; 
	
	/**
	 * Holds the same string as purchaseItemId below, so both constants address one map entry.
	 */
	public final static String purchaseItemID = "purchase_item_id";
	
	public final static String userPurchaseMapId = "user_purchases_map_id";
	
	/**
	 * The same key as purchaseItemID above. A value put under one is read back under the other.
	 */
	public static final String purchaseItemId = "purchase_item_id";
	
	public static final String purchaseType = "purchase_type";
	
	public static final String transactionId = "transaction_id";
	
	public static final String offerDetails = "offer_details";
	
	
	public static final String playStoreProductId = "playStore_product_id";
	
	public static final String appStoreProductId = "appStore_product_id";
	
	
	// Banner Params Tags
	public static final String adImagePath = "ad_image_path";
	
	public static final String imagePath = "image_path";
	
	public static final String externalLink = "external_link";
	
	public static final String isPurchased = "isPurchased";
	
	public static final String addedOn = "added_on";
	
	public static final String adsId = "ads_id";
	
	public static final String offerId = "offer_id";
	
	public static final String offerName = "offer_name";
	
	//Category Param Tags
	public static final String categoryId = "category_id";
	
	public static final String seriesData = "series_data";
	
	public static final String description = "description";
	
	public static final String categoryName = "category_name";
	
	public static final String getAllCategories = "getDataForAllCategories";
	
	//Series Params Tags
	public static final String seriesArray = "series_array";
	
	public static final String seriesId = "series_id";
	
	public static final String smallDescription = "small_description";

	public static final String getAllDataForLoggedinUser = "getAllCollateralDataForUser"; 
	
	public static final String numberOfIssuesBought = "number_of_issues_bought";
	
	public static final String issueNumber = "issue_number";
	
	//Series Table Tags
	public static final String seriesName = "series_name";
	
	public static final String seriesPurchaseInfo = "series_purchase_info";
	
	// Collatralts Tags
	
	public static final String collateralData = "collateralData";
	
	public static final String collateralArray = "collateralArray";
	
	/**
	 * This key differs from collateralArray, which is camel case. The two are not interchangeable
	 * when reading a response.
	 */
	public static final String collateralArrayNew = "collateral_array";
	
	public static final String collateralId = "collateral_id";
	
	public static final String pdfPath = "pdf_path";
	
	public static final String previewPdfPath = "preview_pdf_path";
	
	public static final String collateralName = "collateral_name";
	
	public static final String sortOrder = "sort_order";
	
	public static final String jumpLinkData = "jumpLinkData";
	
	public static final String jumpId = "jump_id";
	
	public static final String path = "path";
	
	//Jump Links
	public static final String jumpTitle = "title";
	
	public static final String jumpPageNo = "page_no";
	
	public static final String externalLinkData = "externalLinkData";
	
	public static final String externalLinkTitle = "external_link_title";
	
	public static final String externalLinkId = "external_link_id";
	
	public static final String deviceType = "device_type";
	
	/**
	 * Holds the same service name as getAllPurchasedDataForUser above.
	 */
	public static final String getAllPurchaseDataForUser = "getAllPurchasedDataForUser";
	
	public static final String getAllDataForBannerAds = "getAllDataForBannerAds";
	
	public static final String downloadPdf = "downloadPdf";
	
	/**
	 * sendPurchaseDetailsOnServer posts each stored transaction's transactionData under this key.
	 */
	public static final String transactionData = "transaction_data";
	
	public static final String downloadFile = "downloadFile";
	
	public static final String timeStamp = "timeStamp";
	
	/**
	 * Each constant's tag equals its own name, so getTag() and name() give the same string here.
	 */
	public static enum PurchaseType{
		
		series("series"), collateral("collateral");
		
	    private final String tag;       

	    public String getTag() {
	        return tag;
	    }

	    private PurchaseType(String tag ) {
	        this.tag = tag;
	    }
	}

	
	/**
	 * The tags do not always match the constant names. For example, messageSent carries "comment"
	 * and userName carries "username". Use getTag(), not name(), to get the field key.
	 */
	public static enum FEEDBACK{
		
		userName("username"), email("email"), messageSent("comment"), success("success"),

		message("message"), response("response");

		private final String tag;

		public String getTag() {
			return tag;
		}

		private FEEDBACK(String tag) {
			this.tag = tag;
		}

	}
	
	/****
	 * Price Button States
	 * loading : show loader
	 * price : show price string 
	 * download : change button label for download pdf
	 * Downloading : Show loader and label as downloading on loader
	 * Read : Open PDF For Read
	 */
	public static enum PriceButtonStates {
		/**
		 * The tags run 1 to 5 in declaration order, so each tag equals ordinal() + 1. For example,
		 * Read has ordinal 4 and tag 5. Adding or reordering constants therefore needs the tags
		 * kept in step by hand.
		 */
		Loading(1), Price(2), Download(3), Downloading(4), Read(5);

		private final int tag;

		public int getTag() {
			return tag;
		}

		private PriceButtonStates(int tag) {
			this.tag = tag;
		}
	}

	
}
