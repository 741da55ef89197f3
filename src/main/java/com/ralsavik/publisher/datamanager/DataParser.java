/*
 * Turns server JSON responses carried in RequestData into arrays of publisher model objects, such
 * as categories, featured offers, banners, purchase info, account series, timestamps and jump
 * links. Each public parse method first checks the response with validateRequestDataObject, then
 * unwraps the "response" object and walks its arrays. It builds each Series from its collateral
 * list through the shared helpers prepareCollateralObjectFromJsonObject and
 * prepareSeriesObjectFromJsonObject. Category parsing also appends every collateral it meets to
 * the instance field allCollaterals, so results from separate calls share that one list.
 */
package com.ralsavik.publisher.datamanager;

import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.publisher.models.Advertisement;
import com.ralsavik.publisher.models.Category;
import com.ralsavik.publisher.models.Cloud;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.models.ExternalLinks;
import com.ralsavik.publisher.models.Featured;
import com.ralsavik.publisher.models.JumpLinkData;
import com.ralsavik.publisher.models.JumpTo;
import com.ralsavik.publisher.models.PurchaseInfo;
import com.ralsavik.publisher.models.Series;
import com.ralsavik.publisher.models.SeriesPurchaseInfo;
import com.ralsavik.publisher.utility.UtilityFunctons;
import com.ralsavik.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state except allCollaterals, so one instance can be reused, but category parses made
 * with the same instance keep adding to that list.
 */
public class DataParser {

	/**
	 * Created lazily on the first collateral and filled only by prepareDataForCategoryWithId.
	 * Nothing in this class clears it, so two parses of the same categories leave each collateral
	 * in it twice.
	 */
	public ArrayList<Collateral> allCollaterals;

	/**
	 * Parsing Methods
	 * **/
	public Object parseDataForAllCategories(RequestData data) {

		// Stays null when validation fails, so callers get null for a bad response and an empty
		// array for a valid response with no categories.
		Category[] allCategories = null;

		if (validateRequestDataObject(data)) {

			JSONObject jsonObj = (JSONObject) data.responseData;
			jsonObj = Utility.getJSONObjectFromJSONObjectAtKey(jsonObj, "response");

			JSONArray categoryArray = Utility.getJSONArrayFromJSONObjectAtKey(jsonObj, "getDataForAllCategories");

			allCategories = new Category[categoryArray.length()];

			for (int catCount = 0; catCount < categoryArray.length(); catCount++) {

				Category cat = new Category();

				// jsonObj is reused as the loop cursor. This is only possible because the category
				// array was already read from the outer object before the loop.
				jsonObj = Utility.getJSONObjectFromJSONArrayAtIndex(categoryArray, catCount);

				cat.categoryName = Utility.getStringFromJSONObjectAtKey(jsonObj, "category_name");
				cat.categoryId = Utility.getStringFromJSONObjectAtKey(jsonObj, "category_id");
				JSONArray seriesArrayObj = Utility.getJSONArrayFromJSONObjectAtKey(jsonObj, "series_array");

				Series[] allSeriseArray = new Series[seriesArrayObj.length()];

				for (int seriesArrayCount = 0; seriesArrayCount < seriesArrayObj.length(); seriesArrayCount++) {

					jsonObj = Utility.getJSONObjectFromJSONArrayAtIndex(seriesArrayObj, seriesArrayCount);
					// Each category's series goes through prepareDataForCategoryWithId rather than
					// the plain series helper, so collaterals listed under categories also land in
					// allCollaterals.
					allSeriseArray[seriesArrayCount] = (Series) prepareDataForCategoryWithId(jsonObj);
				}

				cat.series = allSeriseArray;
				allCategories[catCount] = cat;
			}
		}

		return allCategories;

	}

	// Return series object
	public Object prepareDataForCategoryWithId(JSONObject jsonSeriesObj) {

		// Builds the series's collateral array in JSON order and records each element in
		// allCollaterals too. For example, two series of 3 and 2 collaterals give arrays of 3 and
		// 2, and allCollaterals grows by 5.
		JSONArray collateralArray = Utility.getJSONArrayFromJSONObjectAtKey(jsonSeriesObj, "collateral_array");
		Collateral[] allCollateral = new Collateral[collateralArray.length()];

		for (int collateralCount = 0; collateralCount < collateralArray.length(); collateralCount++) {

			JSONObject jsonCollObj = Utility.getJSONObjectFromJSONArrayAtIndex(collateralArray, collateralCount);
			allCollateral[collateralCount] = prepareCollateralObjectFromJsonObject(jsonCollObj);

			if (allCollaterals == null) {
				allCollaterals = new ArrayList<Collateral>();
			}

			allCollaterals.add(allCollateral[collateralCount]);
		}

		return prepareSeriesObjectFromJsonObject(jsonSeriesObj, allCollateral);
	}

	/**
	 * Follows the same null-on-invalid, empty-array-on-empty rule as category parsing, reading the
	 * "getDataForAllFeatures" array.
	 */
	public Object parseDataForFeatured(RequestData data) {

		Featured[] featuredObjectArray = null;

		if (validateRequestDataObject(data)) {

			JSONObject jsonObj = (JSONObject) data.responseData;

			jsonObj = Utility.getJSONObjectFromJSONObjectAtKey(jsonObj, "response");

			JSONArray dataForAllFeatured = Utility.getJSONArrayFromJSONObjectAtKey(jsonObj, "getDataForAllFeatures");

			featuredObjectArray = new Featured[dataForAllFeatured.length()];

			for (int count = 0; count < dataForAllFeatured.length(); count++) {
				jsonObj = Utility.getJSONObjectFromJSONArrayAtIndex(dataForAllFeatured, count);
				featuredObjectArray[count] = prepareFeaturedObjectFromJsonObject(jsonObj);
			}
		}

		return featuredObjectArray;
	}

	/**
	 * Unlike the category path, collaterals parsed here are not added to allCollaterals.
	 */
	private Featured prepareFeaturedObjectFromJsonObject(JSONObject jsonObj) {

		Featured featuredObj = new Featured();

		featuredObj.offerId = Utility.getStringFromJSONObjectAtKey(jsonObj, "offer_id");
		featuredObj.offerName = Utility.getStringFromJSONObjectAtKey(jsonObj, "offer_name");
		featuredObj.active = Utility.getStringFromJSONObjectAtKey(jsonObj, "active");
		JSONArray seriesArrayJson = Utility.getJSONArrayFromJSONObjectAtKey(jsonObj, "series_array");

		// A missing "series_array" is handled only if the lookup returns null, and it then yields
		// an empty array so callers can iterate without a null check.
		if (seriesArrayJson != null) {
			Series[] seriesArray = new Series[seriesArrayJson.length()];

			for (int seriesCount = 0; seriesCount < seriesArrayJson.length(); seriesCount++) {

				// jsonObj is reassigned to the current series. The offer fields were read from the
				// offer object above, before this loop starts.
				jsonObj = Utility.getJSONObjectFromJSONArrayAtIndex(seriesArrayJson, seriesCount);
				JSONArray collateralArrayJson = Utility.getJSONArrayFromJSONObjectAtKey(jsonObj,
						"collateral_array");
				Collateral[] collateralArray = new Collateral[collateralArrayJson.length()];

				for (int collateralCount = 0; collateralCount < collateralArrayJson.length(); collateralCount++) {
					JSONObject collateralObj = Utility.getJSONObjectFromJSONArrayAtIndex(collateralArrayJson,
							collateralCount);
					collateralArray[collateralCount] = prepareCollateralObjectFromJsonObject(collateralObj);
				}

				seriesArray[seriesCount] = prepareSeriesObjectFromJsonObject(jsonObj, collateralArray);
			}

			featuredObj.seriesArray = seriesArray;
		} else {
			featuredObj.seriesArray = new Series[0];
		}

		return featuredObj;
	}

	/**
	 * Reads the "getDataForAllBanners" array and returns null when validation fails.
	 */
	public Object parseDataForAdvertisment(RequestData data) {

		Advertisement[] advertismentObjectArray = null;

		if (validateRequestDataObject(data)) {

			JSONObject jsonObj = (JSONObject) data.responseData;

			if (data.responseData != null) {
				jsonObj = Utility.getJSONObjectFromJSONObjectAtKey(jsonObj, "response");
				JSONArray dataForAllAdvertisment = Utility.getJSONArrayFromJSONObjectAtKey(jsonObj,
						"getDataForAllBanners");

				advertismentObjectArray = new Advertisement[dataForAllAdvertisment.length()];

				for (int count = 0; count < dataForAllAdvertisment.length(); count++) {
					jsonObj = Utility.getJSONObjectFromJSONArrayAtIndex(dataForAllAdvertisment, count);
					advertismentObjectArray[count] = prepareAdvertismentObjectFromJsonObject(jsonObj);
				}
			}
		}

		return advertismentObjectArray;
	}

	/**
	 * Returns null on an invalid response. Otherwise it reads purchase_item_id as an int and
	 * purchase_type as a string straight from the "response" object, with no nested array.
	 */
	public PurchaseInfo getPurchaseModel(RequestData data) {
		PurchaseInfo purchaseInfo = null;

		if (validateRequestDataObject(data)) {
			purchaseInfo = new PurchaseInfo();
			JSONObject jsonResposneObj = Utility.getJSONObjectFromJSONObjectAtKey(((JSONObject) data.responseData),
					"response");
			purchaseInfo.purchaseItemId = Utility.getIntFromJSONObjectAtKey(jsonResposneObj, "purchase_item_id");
			purchaseInfo.purchaseType = Utility.getStringFromJSONObjectAtKey(jsonResposneObj, "purchase_type");

		}
		return purchaseInfo;

	}

	/**
	 * Validate Response Data Object
	 **/
	private boolean validateRequestDataObject(RequestData data) {

		// A null RequestData is rejected quietly, while a present but invalid JSON payload is also
		// logged. The cast means a responseData that is not a JSONObject throws ClassCastException
		// instead of returning false.
		if (data == null) {
			return false;
		} else if (!Utility.validateJSONObject((JSONObject) data.responseData)) {
			UtilityFunctons.LHTLogs("Invalid JSON response", true);
			return false;
		}

		return true;

	}

	/**
	 * Parse My Account Data
	 **/
	public Cloud parseDataForMyAccountCloud(RequestData data) {

		// Null is returned both for an invalid response and for an empty "series_data" array.
		Cloud myAaccount = null;

		if (!validateRequestDataObject(data)) {
			return null;
		}

		JSONObject jsonObj = (JSONObject) data.responseData;

		jsonObj = Utility.getJSONObjectFromJSONObjectAtKey(jsonObj, "response");

		JSONArray jsonSeriesObj = Utility.getJSONArrayFromJSONObjectAtKey(jsonObj, "series_data");

		if (jsonSeriesObj.length() > 0) {

			Series[] seriesArrayObj = new Series[jsonSeriesObj.length()];

			// Each index either stays null or holds a series. A series stays null if it has no
			// collaterals, or if its collaterals were folded into an earlier series with the same
			// id. removeNullElementsFromSeriesArray compacts the array afterwards.
			for (int count = 0; count < jsonSeriesObj.length(); count++) {

				JSONObject seriesObj = Utility.getJSONObjectFromJSONArrayAtIndex(jsonSeriesObj, count);
				JSONArray jsonCollateralobj = Utility.getJSONArrayFromJSONObjectAtKey(seriesObj, "collateral_array");

				// A series with an empty collateral array is skipped entirely. It is neither
				// stored nor merged.
				if (jsonCollateralobj.length() > 0) {

					Collateral[] collateralArrayObj = new Collateral[jsonCollateralobj.length()];

					for (int collCount = 0; collCount < jsonCollateralobj.length(); collCount++) {

						JSONObject jsonCollObj = Utility.getJSONObjectFromJSONArrayAtIndex(jsonCollateralobj,
								collCount);
						collateralArrayObj[collCount] = prepareCollateralObjectFromJsonObject(jsonCollObj);
					}

					Series series = prepareSeriesObjectFromJsonObject(seriesObj, collateralArrayObj);
					boolean pass = false;

					// Merge collaterals into an earlier series with the same id
					for (int seriesCount = 0; seriesCount < count; seriesCount++) {

						if (seriesArrayObj[seriesCount] != null
								&& seriesArrayObj[seriesCount].seriesId.equals(series.seriesId)) {

							// Appends the new collaterals after the existing ones, so the first
							// occurrence's collaterals come first.
							seriesArrayObj[seriesCount].collaterals = mergeCollateralArrays(
									seriesArrayObj[seriesCount].collaterals, series.collaterals);
							pass = true;
						}
					}
					if (!pass) {
						seriesArrayObj[count] = series;
					}
				} else {
					continue;
				}

			}

			// The Cloud is created once at least one series entry was seen, even if every entry
			// was skipped. In that case seriesArray ends up empty after compaction.
			myAaccount = new Cloud();
			myAaccount.seriesArray = removeNullElementsFromSeriesArray(seriesArrayObj);

		} else {
			return myAaccount;
		}

		JSONArray jsonSeriesPurchaseInfoObj = Utility.getJSONArrayFromJSONObjectAtKey(jsonObj, "series_purchase_info");

		// When "series_purchase_info" is empty, the Cloud is still returned, with
		// seriesPurchaseInfo left unset by this method.
		if (jsonSeriesPurchaseInfoObj.length() > 0) {
			SeriesPurchaseInfo[] spArrayObj = new SeriesPurchaseInfo[jsonSeriesPurchaseInfoObj.length()];
			for (int spCount = 0; spCount < jsonSeriesPurchaseInfoObj.length(); spCount++) {
				JSONObject spJsonObj = Utility.getJSONObjectFromJSONArrayAtIndex(jsonSeriesPurchaseInfoObj, spCount);
				spArrayObj[spCount] = prepareSeriesPurchaseInfoObjectFromJsonObject(spJsonObj);
			}

			myAaccount.seriesPurchaseInfo = spArrayObj;

		} else {
			return myAaccount;
		}

		return myAaccount;
	}

	/*
	 * Returns Series array without null rows
	 */

	public static Series[] removeNullElementsFromSeriesArray(Series[] seriesArray) {

		int count = seriesArray.length;

		for (int index = 0; index < seriesArray.length; index++) {

			if (seriesArray[index] != null) {
				continue;
			} else {
				count--;
			}
		}

		if (count == seriesArray.length) {

			return seriesArray;

		} else {

			Series[] sArray = new Series[count];
			count = 0;

			for (int i = 0; i < seriesArray.length; i++) {

				if (seriesArray[i] != null) {

					sArray[count++] = seriesArray[i];
				}
			}

			return sArray;
		}
	}

	/**
	 * Utility Methods
	 **/
	private Collateral[] mergeCollateralArrays(Collateral[] collateralArrayObj1, Collateral[] collateralArrayObj2) {

		Collateral[] collateralArrayFinalObj = new Collateral[collateralArrayObj1.length + collateralArrayObj2.length];
		int count = 0;
		for (int collCount = 0; collCount < collateralArrayObj1.length; collCount++) {
			collateralArrayFinalObj[count++] = collateralArrayObj1[collCount];
		}
		for (int collCount = 0; collCount < collateralArrayObj2.length; collCount++) {
			collateralArrayFinalObj[count++] = collateralArrayObj2[collCount];
		}
		return collateralArrayFinalObj;
	}

	/**
	 * Copies each purchase field as a string, including numeric ones such as purchase_item_id,
	 * unlike getPurchaseModel, which reads that key as an int.
	 */
	public SeriesPurchaseInfo prepareSeriesPurchaseInfoObjectFromJsonObject(JSONObject jsonSpObj) {

		SeriesPurchaseInfo seriesInfo = new SeriesPurchaseInfo();

		seriesInfo.userPurchasesMapId = Utility.getStringFromJSONObjectAtKey(jsonSpObj, "user_purchases_map_id");
		seriesInfo.transactionId = Utility.getStringFromJSONObjectAtKey(jsonSpObj, "transaction_id");
		seriesInfo.purchaseItemId = Utility.getStringFromJSONObjectAtKey(jsonSpObj, "purchase_item_id");
		seriesInfo.purchaseType = Utility.getStringFromJSONObjectAtKey(jsonSpObj, "purchase_type");
		seriesInfo.issueNumber = Utility.getStringFromJSONObjectAtKey(jsonSpObj, "issue_number");
		seriesInfo.numberOfIssuesBought = Utility.getStringFromJSONObjectAtKey(jsonSpObj, "number_of_issues_bought");

		return seriesInfo;
	}

	/**
	 * Returns an empty string rather than null on an invalid response, so callers can always
	 * handle a String.
	 */
	public String parseDataForTimeStamp(RequestData data) {

		if (!validateRequestDataObject(data)) {
			return "";
		}

		JSONObject jsonObj = (JSONObject) data.responseData;

		jsonObj = Utility.getJSONObjectFromJSONObjectAtKey(jsonObj, "response");
		return Utility.getStringFromJSONObjectAtKey(jsonObj, "timeStamp");
	}

	/**
	 * Builds both link arrays only after validation. Otherwise it returns null rather than a
	 * JumpTo with empty arrays.
	 */
	public Object parseDataForJumpTo(RequestData data) {

		JumpTo jumpTo = null;

		if (validateRequestDataObject(data)) {

			jumpTo = new JumpTo();

			JSONObject jsonObj = (JSONObject) data.responseData;
			jsonObj = Utility.getJSONObjectFromJSONObjectAtKey(jsonObj, "response");

			JSONArray externalLinks = Utility.getJSONArrayFromJSONObjectAtKey(jsonObj, "externalLinkData");
			ExternalLinks externalLink[] = new ExternalLinks[externalLinks.length()];

			for (int count = 0; count < externalLinks.length(); count++) {
				JSONObject linkObj = Utility.getJSONObjectFromJSONArrayAtIndex(externalLinks, count);
				externalLink[count] = prepareExternalLinkObject(linkObj);
			}

			JSONArray jumpLinks = Utility.getJSONArrayFromJSONObjectAtKey(jsonObj, "jumpLinkData");
			JumpLinkData jumpLinkObj[] = new JumpLinkData[jumpLinks.length()];

			for (int count = 0; count < jumpLinks.length(); count++) {
				JSONObject linkObj = Utility.getJSONObjectFromJSONArrayAtIndex(jumpLinks, count);
				jumpLinkObj[count] = prepareJumpLinkObject(linkObj);
			}

			jumpTo.externalLinks = externalLink;
			jumpTo.jumpLinks = jumpLinkObj;
		}
		return jumpTo;
	}

	private ExternalLinks prepareExternalLinkObject(JSONObject jsonObj) {

		ExternalLinks externalLinkObj = new ExternalLinks();
		// The id arrives as a string and is converted with Integer.parseInt. A non-numeric value
		// throws NumberFormatException, which is not caught here, so the whole parseDataForJumpTo
		// call fails.
		externalLinkObj.externalLinkId = Integer
				.parseInt(Utility.getStringFromJSONObjectAtKey(jsonObj, "external_link_id"));
		externalLinkObj.externalLinkTitle = Utility.getStringFromJSONObjectAtKey(jsonObj,
				"external_link_title");
		externalLinkObj.externalLink = Utility.getStringFromJSONObjectAtKey(jsonObj, "external_link");

		return externalLinkObj;
	}

	private JumpLinkData prepareJumpLinkObject(JSONObject jsonObj) {

		JumpLinkData jumpLinkObj = new JumpLinkData();
		// The same parseInt conversion applies to jump_id, while page_no stays a string.
		jumpLinkObj.jumpId = Integer.parseInt(Utility.getStringFromJSONObjectAtKey(jsonObj, "jump_id"));
		jumpLinkObj.title = Utility.getStringFromJSONObjectAtKey(jsonObj, "title");
		jumpLinkObj.pageNo = Utility.getStringFromJSONObjectAtKey(jsonObj, "page_no");

		return jumpLinkObj;
	}

	/**
	 * Helper Methods
	 **/
	private Series prepareSeriesObjectFromJsonObject(JSONObject jsonSeriesObj, Collateral[] collateralArray) {

		Series seriesOject = new Series();
		seriesOject.seriesId = Utility.getStringFromJSONObjectAtKey(jsonSeriesObj, "series_id");
		seriesOject.seriesName = Utility.getStringFromJSONObjectAtKey(jsonSeriesObj, "series_name");
		// seriesParentId and parentId are both filled from the same "parent_id" key, so they
		// always hold the same value.
		seriesOject.seriesParentId = Utility.getStringFromJSONObjectAtKey(jsonSeriesObj, "parent_id");
		seriesOject.seriesImagePath = Utility.getStringFromJSONObjectAtKey(jsonSeriesObj, "image_path");
		seriesOject.numberOfIssues = Utility.getStringFromJSONObjectAtKey(jsonSeriesObj, "number_of_issues");
		seriesOject.appStoreProductId = Utility.getStringFromJSONObjectAtKey(jsonSeriesObj, "appStore_product_id");
		seriesOject.playStoreProductId = Utility.getStringFromJSONObjectAtKey(jsonSeriesObj, "playStore_product_id");
		seriesOject.parentId = Utility.getStringFromJSONObjectAtKey(jsonSeriesObj, "parent_id");
		seriesOject.isActive = Utility.getStringFromJSONObjectAtKey(jsonSeriesObj, "is_active");
		seriesOject.collaterals = collateralArray;

		return seriesOject;
	}

	/**
	 * Every banner field, including sort_order and ids, is kept as a string exactly as returned by
	 * the utility lookup.
	 */
	private Advertisement prepareAdvertismentObjectFromJsonObject(JSONObject jsonObject) {

		Advertisement advertisment = new Advertisement();
		advertisment.active = Utility.getStringFromJSONObjectAtKey(jsonObject, "active");
		advertisment.addedOn = Utility.getStringFromJSONObjectAtKey(jsonObject, "added_on");
		advertisment.adImagePath = Utility.getStringFromJSONObjectAtKey(jsonObject, "ad_image_path");
		advertisment.adsId = Utility.getStringFromJSONObjectAtKey(jsonObject, "ads_id");
		advertisment.offerDetails = Utility.getStringFromJSONObjectAtKey(jsonObject, "offer_details");
		advertisment.sortOrder = Utility.getStringFromJSONObjectAtKey(jsonObject, "sort_order");
		advertisment.collateralID = Utility.getStringFromJSONObjectAtKey(jsonObject, "collateral_id");

		return advertisment;
	}

	/**
	 * Maps the JSON keys onto model fields whose names differ, for example "image_path" to
	 * collateralThumbPath and "small_description" to collateralSubtitle. Keep these pairs in sync
	 * with the server keys.
	 */
	private Collateral prepareCollateralObjectFromJsonObject(JSONObject jsonCollObj) {

		Collateral collateral = new Collateral();

		collateral.categoryId = Utility.getStringFromJSONObjectAtKey(jsonCollObj, "category_id");
		collateral.collateralPreviewPdfUrl = Utility.getStringFromJSONObjectAtKey(jsonCollObj, "preview_pdf_path");
		collateral.collateralID = Utility.getStringFromJSONObjectAtKey(jsonCollObj, "collateral_id");
		collateral.collateralPdfUrl = Utility.getStringFromJSONObjectAtKey(jsonCollObj, "pdf_path");
		collateral.collateralDescription = Utility.getStringFromJSONObjectAtKey(jsonCollObj, "description");
		collateral.collateralName = Utility.getStringFromJSONObjectAtKey(jsonCollObj, "collateral_name");
		collateral.collateralAddedOn = Utility.getStringFromJSONObjectAtKey(jsonCollObj, "added_on");
		collateral.collateralSubtitle = Utility.getStringFromJSONObjectAtKey(jsonCollObj, "small_description");
		collateral.collateralThumbPath = Utility.getStringFromJSONObjectAtKey(jsonCollObj, "image_path");
		collateral.series_id = Utility.getStringFromJSONObjectAtKey(jsonCollObj, "series_id");
		collateral.appStoreProductId = Utility.getStringFromJSONObjectAtKey(jsonCollObj, "appStore_product_id");
		collateral.issueNumber = Utility.getStringFromJSONObjectAtKey(jsonCollObj, "issue_number");
		collateral.playStoreProductId = Utility.getStringFromJSONObjectAtKey(jsonCollObj, "playStore_product_id");

		return collateral;
	}

}
