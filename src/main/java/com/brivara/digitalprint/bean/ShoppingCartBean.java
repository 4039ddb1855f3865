/*
 * One shopping-cart line, built from server JSON and kept consistent as its count changes. The
 * constructor reads every field leniently; recount then derives CountAll, MinNum and isSame, and
 * the line total is computed unless the JSON already carries prices. setNumber and setPhotoList
 * run recount and refreshPrice again. refreshPrice resets SPrice to the undiscounted total and
 * clears ActivityContent before passing this bean to CouponTool.h0003_apply for each stored
 * activity. Three writers produce different key sets: the full form for confirming and copying,
 * the detail form, and the edit request.
 */
package com.brivara.digitalprint.bean;

import com.brivara.digitalprint.coupon.CouponTool;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车中的一项商品
 * <p>
 * Counts: a photo print (type "1") counts each photo's PhotoNum (CountAll is their sum, MinNum the
 * least, isSame whether all are equal); every other type counts Number. InitSPrice is Price x
 * CountAll; SPrice is what is paid after h0003 activities (CouponTool). Both are recomputed when
 * the count changes (setNumber / setPhotoList).
 */
public class ShoppingCartBean {

	/**
	 * The product type of photo prints; only this type counts per photo rather than by Number.
	 */
	public static final String TYPE_PHOTO = "1";

	private String shoppingCartID;
	private String productID;
	private String productType;
	private String productName;
	private String productPicture;
	private String productInfoUrl;
	private String price;
	private String oPrice;
	private String number;
	private JSONArray photoList;
	private String templateInfo;
	private String brand;
	private String category;
	private String material;
	private String xRate;
	private String yRate;
	private String direction;
	private String backgroundURLH;
	private String backgroundURLS;
	private String startMonth;
	private String tempRing;
	private String tempColor;

	private String initSPrice;
	private String sPrice;
	private String activityContent;

	/**
	 * countAll, minNum and same are derived values that recount always rewrites; setMinNum can
	 * override minNum only until the next recount.
	 */
	private int countAll = 0;
	private int minNum = 0;
	private boolean same = true;
	/**
	 * The selection is written to none of the JSON forms, so copy carries it over explicitly.
	 */
	private boolean isSelected = false;
	/** h0003 activities applied to this line, in the order applied */
	private final List<ActivityBean> h0003List = new ArrayList<ActivityBean>();

	public ShoppingCartBean(JSONObject object) {
		shoppingCartID = JsonValues.text(object, "ShoppingCartID");
		productID = JsonValues.text(object, "ProductID");
		productType = JsonValues.text(object, "ProductType");
		productName = JsonValues.text(object, "ProductName");
		productPicture = JsonValues.text(object, "ProductPicture");
		productInfoUrl = JsonValues.text(object, "ProductInfoURL");
		// Price and OPrice become "0" when missing or blank, so toDecimal always has text to
		// parse.
		price = JsonValues.number(object, "Price");
		oPrice = JsonValues.number(object, "OPrice");
		// Number is kept as the raw text; recount parses it only for types other than photo
		// prints.
		number = JsonValues.text(object, "Number");
		// Never null: a missing or malformed PhotoList becomes an empty array.
		photoList = JsonValues.array(object, "PhotoList");
		templateInfo = JsonValues.text(object, "TemplateInfo");
		brand = JsonValues.text(object, "Brand");
		category = JsonValues.text(object, "Category");
		material = JsonValues.text(object, "Material");
		xRate = JsonValues.number(object, "XRate");
		yRate = JsonValues.number(object, "YRate");
		direction = JsonValues.text(object, "Direction");
		backgroundURLH = JsonValues.text(object, "BackgroundURLH");
		backgroundURLS = JsonValues.text(object, "BackgroundURLS");
		startMonth = JsonValues.text(object, "StartMonth");
		tempRing = JsonValues.text(object, "TempRing");
		tempColor = JsonValues.text(object, "TempColor");
		// recount must run before the prices are set, because lineTotal reads countAll.
		recount();
		// A line read back from toConfirmJSONObject keeps the prices computed before.
		initSPrice = object.has("InitSPrice") ? JsonValues.text(object, "InitSPrice") : lineTotal();
		// Without a saved SPrice, the amount to pay equals the total; the activity list is still
		// empty at this point, so no activity is applied.
		sPrice = object.has("SPrice") ? JsonValues.text(object, "SPrice") : initSPrice;
		activityContent = JsonValues.text(object, "ActivityContent");
	}

	/** Recomputes CountAll, MinNum and isSame from the photo list or Number. */
	private void recount() {
		if (TYPE_PHOTO.equals(productType)) {
			int sum = 0;
			// A min of -1 marks that no photo has been seen yet, so the first photo sets the
			// minimum without being compared.
			int min = -1;
			boolean allSame = true;
			for (int i = 0; i < photoList.length(); i++) {
				JSONObject photo = photoList.optJSONObject(i);
				// An entry that is not an object, or that has no PhotoNum, counts as 0 and pulls
				// MinNum down to 0.
				int num = photo == null ? 0 : photo.optInt("PhotoNum", 0);
				sum += num;
				// For example, PhotoNum values 2, 2 and 3 give sum 7 and min 2, and allSame turns
				// false at the third photo.
				if (min != -1 && num != min) {
					allSame = false;
				}
				if (min == -1 || num < min) {
					min = num;
				}
			}
			countAll = sum;
			// An empty photo list gives CountAll 0, MinNum 0 and isSame true.
			minNum = min == -1 ? 0 : min;
			same = allSame;
		} else {
			// For example, Number "2.9" gives 2, because intValue drops the fraction, and
			// unparseable text gives 0.
			countAll = toInt(number);
			minNum = countAll;
			same = true;
		}
	}

	/** Price x CountAll, two decimals. */
	private String lineTotal() {
		// For example, Price "2.50" with CountAll 7 gives "17.50", and "0.125" times 3 gives
		// 0.375, which rounds half-up to "0.38". toPlainString keeps the result out of exponent
		// notation.
		return toDecimal(price).multiply(new BigDecimal(countAll)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** Recomputes InitSPrice and SPrice and re-applies the h0003 activities. */
	private void refreshPrice() {
		// Starting again from the undiscounted total means the activities are not stacked on a
		// previous discount each time the count changes.
		initSPrice = lineTotal();
		sPrice = initSPrice;
		activityContent = "";
		// Activities are applied in the order they were added, and each one sees the SPrice left
		// by the one before.
		for (ActivityBean activityBean : h0003List) {
			CouponTool.h0003_apply(this, activityBean);
		}
	}

	private static int toInt(String text) {
		try {
			// Text is trimmed before parsing, so " 3 " reads as 3. Null text throws
			// NullPointerException, which is caught here like a format error and gives 0.
			return new BigDecimal(text.trim()).intValue();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static BigDecimal toDecimal(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (RuntimeException e) {
			// An unparseable price counts as zero, so the line total becomes "0.00".
			return BigDecimal.ZERO;
		}
	}

	/** Applies an h0003 activity to this line (kept, so a count change applies it again). */
	public void addH0003Activity(ActivityBean activityBean) {
		// An activity already in the list, judged by equals, is not added a second time, but the
		// prices are still recomputed.
		if (!h0003List.contains(activityBean)) {
			h0003List.add(activityBean);
		}
		refreshPrice();
	}

	/** 全部字段（含 InitSPrice、SPrice、ActivityContent），new ShoppingCartBean(...) 可读回 */
	public JSONObject toConfirmJSONObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("ShoppingCartID", shoppingCartID);
			object.put("ProductID", productID);
			object.put("ProductType", productType);
			object.put("ProductName", productName);
			object.put("ProductPicture", productPicture);
			object.put("ProductInfoURL", productInfoUrl);
			object.put("Price", price);
			object.put("OPrice", oPrice);
			object.put("Number", number);
			// A copy of the array is written, so later edits to this line's photo list do not
			// change the emitted object.
			object.put("PhotoList", JsonValues.copy(photoList));
			object.put("TemplateInfo", templateInfo);
			object.put("Brand", brand);
			object.put("Category", category);
			object.put("Material", material);
			object.put("XRate", xRate);
			object.put("YRate", yRate);
			object.put("Direction", direction);
			object.put("BackgroundURLH", backgroundURLH);
			object.put("BackgroundURLS", backgroundURLS);
			object.put("StartMonth", startMonth);
			object.put("TempRing", tempRing);
			object.put("TempColor", tempColor);
			// Writing the three price fields makes the constructor keep them when this object is
			// read back, instead of computing them again.
			object.put("InitSPrice", initSPrice);
			object.put("SPrice", sPrice);
			object.put("ActivityContent", activityContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/** A separate copy of this line (its photo list, activities and selection too). */
	public ShoppingCartBean copy() {
		// The JSON round trip gives the copy its own photo list. The activity list is not in the
		// JSON, so it is added after construction; the ActivityBean objects themselves are shared.
		// The copy's prices come from the JSON rather than from a new refreshPrice.
		ShoppingCartBean copy = new ShoppingCartBean(toConfirmJSONObject());
		copy.h0003List.addAll(h0003List);
		copy.isSelected = isSelected;
		return copy;
	}

	/** 照片明细界面用：ShoppingCartID, ProductID, ProductType, ProductName, Price, OPrice, Number, PhotoList */
	public JSONObject toDetailJSONObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("ShoppingCartID", shoppingCartID);
			object.put("ProductID", productID);
			object.put("ProductType", productType);
			object.put("ProductName", productName);
			object.put("Price", price);
			object.put("OPrice", oPrice);
			object.put("Number", number);
			object.put("PhotoList", JsonValues.copy(photoList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/** 修改购物车（EditShoppingCartReq）用：ShoppingCartID, ProductID, ProductType, Number, PhotoList */
	public JSONObject toEditJSONObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("ShoppingCartID", shoppingCartID);
			object.put("ProductID", productID);
			object.put("ProductType", productType);
			// For photo prints the derived CountAll is sent as Number, whatever the stored Number
			// text; for example, photos of 3 and 4 send "7".
			object.put("Number", TYPE_PHOTO.equals(productType) ? String.valueOf(countAll) : number);
			object.put("PhotoList", JsonValues.copy(photoList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	public String getShoppingCartID() {
		return shoppingCartID;
	}

	public String getProductID() {
		return productID;
	}

	/** 1 照片冲印，3 木质相框，4 日历，5 LOMO，6 礼品，7 证件照，9 写真 */
	public String getProductType() {
		return productType;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductPicture() {
		return productPicture;
	}

	public String getProductInfoUrl() {
		return productInfoUrl;
	}

	/** 单价（元） */
	public String getPrice() {
		return price;
	}

	/** 原单价（元） */
	public String getOPrice() {
		return oPrice;
	}

	/**
	 * For photo prints recount ignores Number, so only other types change their count here, but
	 * the prices are recomputed either way.
	 */
	public void setNumber(String number) {
		this.number = number;
		recount();
		refreshPrice();
	}

	/**
	 * Returns the live array; editing it does not update the counts or prices until setPhotoList
	 * is called.
	 */
	public JSONArray getPhotoList() {
		return photoList;
	}

	public void setPhotoList(JSONArray photoList) {
		// Null becomes an empty array, so recount and getShowUserPhotoUrl never see null. The
		// array is stored as given, so later edits to it by the caller skip recount.
		this.photoList = photoList == null ? new JSONArray() : photoList;
		recount();
		refreshPrice();
	}

	/** The photo shown for the line: the first photo's PhotoURL, else the product picture. */
	public String getShowUserPhotoUrl() {
		// optJSONObject(0) is null when the list is empty or the first entry is not an object; an
		// empty PhotoURL also falls back to the product picture.
		JSONObject first = photoList.optJSONObject(0);
		String url = first == null ? "" : first.optString("PhotoURL", "");
		return url.length() > 0 ? url : productPicture;
	}

	/** 模板信息（JSON 文本） */
	public String getTemplateInfo() {
		return templateInfo;
	}

	public String getBrand() {
		return brand;
	}

	public String getCategory() {
		return category;
	}

	public String getMaterial() {
		return material;
	}

	public String getXRate() {
		return xRate;
	}

	public String getYRate() {
		return yRate;
	}

	public String getDirection() {
		return direction;
	}

	public String getBackgroundURLH() {
		return backgroundURLH;
	}

	public String getBackgroundURLS() {
		return backgroundURLS;
	}

	public String getStartMonth() {
		return startMonth;
	}

	public String getTempRing() {
		return tempRing;
	}

	public String getTempColor() {
		return tempColor;
	}

	/** 未优惠的总价（元） */
	public String getInitSPrice() {
		return initSPrice;
	}

	/** 应付总价（元，已减 h0003 立减） */
	public String getSPrice() {
		return sPrice;
	}

	/**
	 * Changes only SPrice; InitSPrice stays as it is, and the next refreshPrice overwrites this
	 * value.
	 */
	public void setSPrice(String sPrice) {
		this.sPrice = sPrice;
	}

	/** 商品立减活动内容，无活动时为 "" */
	public String getActivityContent() {
		return activityContent;
	}

	public void setActivityContent(String activityContent) {
		this.activityContent = activityContent == null ? "" : activityContent;
	}

	/** 总张数 / 件数 */
	public int getCountAll() {
		return countAll;
	}

	/** 最少的张数（非照片类为件数） */
	public int getMinNum() {
		return minNum;
	}

	/**
	 * The override lasts only until the next recount, which setNumber and setPhotoList trigger.
	 */
	public void setMinNum(int minNum) {
		this.minNum = minNum;
	}

	/** 各照片张数是否相同 */
	public boolean isSame() {
		return same;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
