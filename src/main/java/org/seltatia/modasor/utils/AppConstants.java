/*
 * Holds only static strings and ints that callers join into request urls: SERVER_URL, then an
 * endpoint, then query keys each followed by its value. For example, SERVER_URL + GET_PRODUCTS +
 * GET_COUNT + REQUEST_LIST_NUMBER gives SERVER_URL followed by "products?count=24". The private
 * constructor prevents instances.
 */
package org.seltatia.modasor.utils;

/**
 * Server addresses, request keys and tab texts shared by every screen.
 */
public final class AppConstants {

	// The backend and the web site are served on this machine (see README: backend stand-in).
	public static final String MODASOR_URL = "http://127.0.0.1:8642";
	/**
	 * Both derived urls are built on MODASOR_URL, so changing the host or port there moves the api
	 * and cookie endpoints together.
	 */
	public static final String SERVER_URL = MODASOR_URL + "/api/";
	public static final String COOKIE_URL = MODASOR_URL + "/cookie?";

	// Placeholder ids of the outside services; no real keys exist.
	public static final String PARSE_APPLICATION_ID = "modasor-parse-application-id";
	public static final String PARSE_CLIENT_KEY = "modasor-parse-client-key";
	public static final String GA_TRACKING_ID_SELTATIA = "UA-00000000-2";

	// Endpoints, joined after SERVER_URL
	public static final String GET_PRODUCTS = "products?";
	/**
	 * Ends with "page=", so the caller appends the page number; GET_MULTI_PRODUCTS and
	 * GET_SINGLE_PRODUCT likewise end with a parameter waiting for its value.
	 */
	public static final String GET_MODAFEED_BOXES = "boxes?page=";
	public static final String GET_CAROUSEL = "carousel";
	public static final String GET_MULTI_PRODUCTS = "multiProducts?ids=";
	public static final String INSERT_MEMBERSHIP = "membership?";
	public static final String GET_CAMPAIGNS = "campaigns";
	public static final String GET_BANNER = "banner";
	public static final String GET_SINGLE_PRODUCT = "product?id=";
	public static final String GET_POPULAR_BRANDS = "brands?";
	public static final String GET_STORE = "stores";

	// Query keys; none is contained in another
	public static final String GET_COUNT = "count=";
	/**
	 * Each key ends with "=" and takes its value appended directly; START_LOC + 24 gives
	 * "start=24".
	 */
	public static final String START_LOC = "start=";
	public static final String GET_GENDER = "gender=";
	public static final String GET_EMAIL = "email=";
	public static final String BRAND_ARR = "brandArr=";
	public static final String COLOR_ARR = "colorArr=";
	public static final String SHOP_ARR = "shopArr=";
	public static final String CATEGORY_ARR = "categoryArr=";
	public static final String COLLECTION_ARR = "collectionArr=";
	public static final String CAMP_ID = "campaignID=";
	public static final String SEARCH_PRODUCT = "search=";
	public static final String SORT_ORDER = "sortOrder=";
	public static final String STRING_MIN_PRICE = "minPrice=";
	public static final String STRING_MAX_PRICE = "maxPrice=";
	/**
	 * These two already carry their value and are appended whole.
	 */
	public static final String CAME_TODAY = "cameToday=1";
	public static final String DISCOUNT = "discounted=1";

	/** Products a page; rows hold three. Its 8 rows overfill phone screens, so scrolling pages. */
	public static final int REQUEST_LIST_NUMBER = 24;
	/** Milliseconds */
	public static final int HTTP_TIMEOUT = 15000;

	// Keys of the stats object in a products response
	public static final String PRODUCT_COUNT = "productCount";
	public static final String MIN_PRICE = "minPrice";
	public static final String MAX_PRICE = "maxPrice";

	// Tab indicator texts
	public static final String MAIN = "Ana Sayfa";
	public static final String CATEGORIES = "Kategoriler";
	public static final String MY_FAVORITES = "Favorilerim";
	public static final String BLOG = "Blog";
	/**
	 * Written as a Unicode escape, so the source file stays ASCII.
	 */
	public static final String MEMBERSHIP = "\u00dcyelik";

	private AppConstants() {
	}
}
