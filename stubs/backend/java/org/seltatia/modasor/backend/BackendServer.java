/*
 * Backend stand-in: a small replacement for the shop's JSON backend, for tests and local runs.
 * It serves the shipped data file (shop-data.txt, loaded from the class path next to this class):
 * the /api/ endpoints the app calls, generated PNG placeholders under /img/, plain HTML pages
 * (blog, product pages, the banner link) and the /cookie redirect. JDK only; nothing Android.
 */
package org.seltatia.modasor.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.ToDoubleFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class BackendServer {

	public static final int DEFAULT_PORT = 8642;
	static final String DATA_RESOURCE = "shop-data.txt";
	static final int BOXES_PER_PAGE = 12, DEFAULT_COUNT = 24, MAX_COUNT = 200;
	static final Locale TR = new Locale("tr");
	static final Set<String> PRODUCT_KEYS = new HashSet<String>(Arrays.asList("count", "start", "brandArr",
			"shopArr", "categoryArr", "colorArr", "collectionArr", "campaignID", "gender", "cameToday",
			"discounted", "minPrice", "maxPrice", "search", "sortOrder"));
	/** By sortOrder: 0 most liked, 1 cheapest, 2 most expensive, 3 recently added, 4 most discounted, 5 top seller. */
	static final List<ToDoubleFunction<Product>> SORT_KEYS = Arrays.asList(p -> -p.likes, p -> p.nprice,
			p -> -p.nprice, p -> -p.day, p -> p.bprice <= 0 ? 0 : (p.nprice - p.bprice) / (double) p.bprice, p -> -p.sales);
	private static final Pattern EMAIL = Pattern.compile(
			"[A-Za-z0-9._%+-]+@[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	private static final Pattern IMAGE = Pattern.compile("/img/([A-Za-z0-9_-]{1,40})\\.png");
	private static final Pattern SHOP_PAGE = Pattern.compile("/shop/([a-z0-9-]+)/(\\d{1,9})");

	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	private final Data data;
	/** Members by lower-cased e-mail address, with the gender text that came along. */
	private final ConcurrentMap<String, String> members = new ConcurrentHashMap<String, String>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private BackendServer(HttpServer http, ExecutorService pool) throws IOException {
		this.http = http;
		this.pool = pool;
		this.base = "http://127.0.0.1:" + http.getAddress().getPort();
		this.data = Data.load(base);
	}

	/** Binds 127.0.0.1:port (0 picks a free port) and starts serving on a few daemon threads. */
	public static BackendServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 32);
		ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = Executors.defaultThreadFactory().newThread(r);
			t.setDaemon(true);
			return t;
		});
		BackendServer server;
		try {
			server = new BackendServer(http, pool);
		} catch (IOException | RuntimeException e) {
			http.stop(0);
			pool.shutdownNow();
			throw e;
		}
		http.setExecutor(pool);
		http.createContext("/", server::handle);
		http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The API requests served so far (path after /api/ and query), for tests to read. */
	public List<String> requests() {
		return requests;
	}

	public static void main(String[] args) throws Exception {
		final BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0].trim()) : DEFAULT_PORT);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("Backend stand-in serving " + server.base + " (API " + server.base + "/api/)");
		new CountDownLatch(1).await();
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			if ("GET".equals(method) || "POST".equals(method))
				route(ex, path == null ? "/" : path, query == null ? "" : query);
			else
				send(ex, 405, "text/plain", "Only GET and POST are served");
		} catch (Exception e) {
			if (ex.getResponseCode() == -1) // nothing sent yet
				send(ex, 500, "text/plain", "Internal error: " + e);
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex, String path, String query) throws IOException {
		if (path.length() > 1 && path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		Matcher img = IMAGE.matcher(path), shop = SHOP_PAGE.matcher(path);
		Product p = shop.matches() ? data.productsById.get(Integer.valueOf(shop.group(2))) : null;
		if (path.startsWith("/api/"))
			requests.add(path.substring(5) + (query.isEmpty() ? "" : "?" + query));
		Object json = path.startsWith("/api/") ? api(path.substring(5), new Query(query)) : null;
		if (json != null) {
			send(ex, 200, "application/json", Json.write(new StringBuilder(), json));
		} else if (path.equals("/cookie")) {
			cookie(ex, query);
		} else if (img.matches()) {
			send(ex, 200, "image/png", image(img.group(1)));
		} else if (p != null && p.store.key.equals(shop.group(1))) {
			send(ex, 200, "text/html", html(p.name, Arrays.asList(p.brand.name + " - " + p.category.name, p.description,
					"Fiyat: " + price(p.nprice) + " TL" + (p.nprice < p.bprice ? " (önceki fiyat " + price(p.bprice) + " TL)" : ""),
					"Satıcı: " + p.store.name + " (" + p.store.address + ")")));
		} else if (data.pages.containsKey(path)) {
			List<String> page = data.pages.get(path);
			send(ex, 200, "text/html", html(page.get(0), page.subList(1, page.size())));
		} else {
			send(ex, 404, "text/plain", "Not found: " + path);
		}
	}

	/** Sends a byte[] body as it is, anything else as UTF-8 text. */
	private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
		byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", body instanceof byte[] ? type : type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
	}

	private static String html(String title, List<String> paragraphs) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html lang=\"tr\"><head><meta charset=\"utf-8\"><title>")
				.append(escapeHtml(title)).append("</title></head>\n<body><h1>").append(escapeHtml(title)).append("</h1>\n");
		for (String p : paragraphs)
			sb.append("<p>").append(escapeHtml(p)).append("</p>\n");
		return sb.append("</body></html>\n").toString();
	}

	private static String escapeHtml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- API ----

	/** The answer for /api/name, or null for an unknown name. */
	private Object api(String name, Query q) {
		List<Object> list = new ArrayList<Object>();
		switch (name) {
		case "products":
			return products(q);
		case "multiProducts":
			Set<Integer> ids = q.ids("ids");
			for (Integer id : ids == null ? Collections.<Integer>emptySet() : ids)
				if (data.productsById.containsKey(id))
					list.add(Json.obj("product", productJson(data.productsById.get(id))));
			return list.isEmpty() ? failure("Ürün bulunamadı") : Json.obj("results", Json.obj("result", "Success", "message", list));
		case "product":
			Integer id = q.integer("id");
			Product p = id == null ? null : data.productsById.get(id);
			if (p == null)
				return failure(id == null ? "Geçersiz ürün numarası" : "Ürün bulunamadı");
			return Json.obj("results", Json.obj("result", "Success", "message", Json.obj("name", p.name,
					"nprice", price(p.nprice), "bprice", price(p.bprice), "urunURL", p.url, "trud", p.store.address,
					"resimServerAdresi", p.image, "aciklama", p.description, "slug", p.slug)));
		case "boxes":
			// no page means page 0; a page that is not a number, or is negative, is empty
			Integer page = q.text("page") == null ? Integer.valueOf(0) : q.integer("page");
			for (int i = 0; page != null && page >= 0 && i < data.boxes.size(); i++)
				if (i / BOXES_PER_PAGE == page)
					list.add(data.boxes.get(i));
			return Json.obj("results", list);
		case "carousel":
			return Json.obj("results", data.carousel);
		case "campaigns":
			for (Item c : data.items.get("CAMPAIGN").values())
				list.add(Json.obj("campaign", Json.obj("storeID", c.store.id, "campaignID", c.id, "count", c.count,
						"imageLink", c.image, "storeName", "http://" + c.store.address, "campaignName", c.name)));
			return Json.obj("results", list);
		case "banner":
			return Json.obj("ads", data.ads);
		case "brands":
			// the brands with the most products first, at most limit of them
			List<Item> brands = new ArrayList<Item>(data.items.get("BRAND").values());
			Collections.sort(brands, (a, b) -> a.count != b.count ? b.count - a.count : a.id - b.id);
			int limit = Math.max(0, Math.min(brands.size(), orDefault(q.integer("limit"), brands.size())));
			for (Item b : brands.subList(0, limit))
				list.add(Json.obj("brand", Json.obj("id", b.id, "name", b.name)));
			return Json.obj("results", list);
		case "stores":
			for (Item s : data.items.get("STORE").values())
				list.add(Json.obj("store", Json.obj("id", s.id, "name", s.name)));
			return Json.obj("results", list);
		case "membership":
			String email = q.text("email"), gender = q.text("gender");
			boolean added = email != null && EMAIL.matcher(email).matches()
					&& members.putIfAbsent(email.toLowerCase(Locale.ROOT), gender == null ? "" : gender) == null;
			return Json.obj("results", Json.obj("result", added ? "Success" : "Failure"));
		default:
			return null;
		}
	}

	private Object products(Query q) {
		Set<Integer> brands = q.ids("brandArr"), shops = q.ids("shopArr"), categories = q.ids("categoryArr"),
				colors = q.ids("colorArr"), collections = q.ids("collectionArr");
		Integer campaign = q.integer("campaignID"), gender = q.integer("gender"), sort = q.integer("sortOrder");
		boolean today = "1".equals(q.text("cameToday")), discounted = "1".equals(q.text("discounted"));
		Double min = q.number("minPrice"), max = q.number("maxPrice");
		String[] words = q.text("search") == null ? new String[0] : fold(q.text("search")).split("\\s+");
		List<Product> match = new ArrayList<Product>();
		for (Product p : data.products)
			if ((brands == null || brands.contains(p.brand.id)) && (shops == null || shops.contains(p.store.id))
					&& (categories == null || categories.contains(p.category.id))
					&& (colors == null || colors.contains(p.color))
					&& (collections == null || collections.contains(p.collection))
					&& (campaign == null || campaign == p.campaign) && (gender == null || gender == p.gender)
					&& (!today || p.day == data.newest) && (!discounted || p.nprice < p.bprice)
					&& (min == null || p.nprice / 100.0 >= min) && (max == null || p.nprice / 100.0 <= max)
					&& Arrays.stream(words).allMatch(p.searchText::contains))
				match.add(p);
		Collections.sort(match, Comparator.comparingDouble(SORT_KEYS.get(sort != null && sort >= 0 && sort < 6 ? sort : 0))
				.thenComparingInt(p -> p.id));
		int start = Math.max(0, orDefault(q.integer("start"), 0));
		int count = Math.min(MAX_COUNT, Math.max(0, orDefault(q.integer("count"), DEFAULT_COUNT)));
		List<Object> products = new ArrayList<Object>();
		for (int i = start; i < match.size() && i < (long) start + count; i++)
			products.add(Json.obj("product", productJson(match.get(i))));
		long low = Long.MAX_VALUE, high = Long.MIN_VALUE;
		Map<Integer, Object> brandList = new TreeMap<Integer, Object>(), storeList = new TreeMap<Integer, Object>(),
				categoryList = new TreeMap<Integer, Object>();
		for (Product p : match) {
			low = Math.min(low, p.nprice);
			high = Math.max(high, p.nprice);
			brandList.put(p.brand.id, Json.obj("brand", Json.obj("brand_name", p.brand.name, "id", p.brand.id)));
			storeList.put(p.store.id, Json.obj("store", Json.obj("trud", p.store.address, "storeID", p.store.id)));
			categoryList.put(p.category.id, Json.obj("category", Json.obj("name", p.category.name, "mainCatID", p.category.id)));
		}
		Object stats = Json.obj("stats", Json.obj("productCount", String.valueOf(match.size()),
				"minPrice", match.isEmpty() ? "0" : price(low), "maxPrice", match.isEmpty() ? "0" : price(high)));
		return Json.obj("results", Json.obj("products", products, "stats", Collections.singletonList(stats),
				"brands", new ArrayList<Object>(brandList.values()), "stores", new ArrayList<Object>(storeList.values()),
				"categories", new ArrayList<Object>(categoryList.values())));
	}

	private static Object failure(String message) {
		return Json.obj("results", Json.obj("result", "Failure", "message", message));
	}

	private static Map<String, Object> productJson(Product p) {
		return Json.obj("id", p.id, "name", p.name, "nprice", price(p.nprice), "bprice", price(p.bprice),
				"urunURL", p.url, "trud", p.store.address, "brand_name", p.brand.name, "imageAddressTH", p.thumb,
				"resimServerAdresi", p.image, "aciklama", p.description, "slug", p.slug);
	}

	/** Kuruş to "129.90". */
	static String price(long cents) {
		return (cents / 100) + "." + (cents % 100 < 10 ? "0" : "") + (cents % 100);
	}

	private static int orDefault(Integer value, int fallback) {
		return value == null ? fallback : value;
	}

	/** Lower-cases the Turkish way and drops Turkish accents, so "ÇANTA", "çanta" and "canta" compare equal. */
	static String fold(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toLowerCase(TR).toCharArray()) {
			int i = "çğıöşüâîû".indexOf(c);
			if (c != '\u0307')
				sb.append(i >= 0 ? "cgiosuaiu".charAt(i) : c);
		}
		return sb.toString().trim();
	}

	// ---- Outside /api/ ----

	/** /cookie?i=ID&u=BASE64 redirects to the decoded URL. The base64 comes raw: + / = kept, maybe a newline. */
	private void cookie(HttpExchange ex, String rawQuery) throws IOException {
		Matcher u = Pattern.compile("(?:^|&)u=([^&]*)").matcher(rawQuery);
		String target = "", b64 = u.find() ? Query.decode(u.group(1).replaceAll("(?i)%0[ad]", ""), false)
				.replaceAll("\\s+$|^\\s+|[\\r\\n\\t]", "").replace(' ', '+').replace('-', '+').replace('_', '/') : "";
		while (b64.length() % 4 != 0)
			b64 += "=";
		try {
			target = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8).trim();
		} catch (IllegalArgumentException e) {
			// not base64: answered below
		}
		if (target.matches("(?i)https?://\\S+")) {
			ex.getResponseHeaders().set("Location", target);
			send(ex, 302, "text/plain", "Redirecting to " + target);
		} else {
			send(ex, 400, "text/plain", "Bad or missing u parameter");
		}
	}

	/** A PNG placeholder: a solid shape in a colour derived from the name. *_s is small, *_b big. */
	private static byte[] image(String name) throws IOException {
		boolean small = name.endsWith("_s"), big = name.endsWith("_b");
		int w = small ? 90 : big ? 300 : name.startsWith("banner") ? 480 : name.startsWith("camp") ? 320 : name.startsWith("box") ? 300 : 120;
		int h = small ? 120 : big ? 400 : name.startsWith("banner") ? 100 : name.startsWith("camp") ? 160 : w;
		// the colour and the shape come from the name without its size suffix: p12_s and p12_b look alike
		int hash = (small || big ? name.substring(0, name.length() - 2) : name).hashCode() * 0x9E3779B1;
		float hue = ((hash >>> 8) & 0xffff) / 65536f;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor(hue, 0.12f, 0.97f));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.getHSBColor(hue, 0.65f, 0.80f));
		int x = w / 6, y = h / 6, arc = (hash & 16) == 0 ? Math.min(w, h) : Math.min(w, h) / 5; // an oval or a rounded box
		g.fillRoundRect(x, y, w - 2 * x, h - 2 * y, arc, arc);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- Query and JSON ----

	/** The raw query: the first value of a key wins; "null" tokens, "null" values and a "null" key prefix are ignored. */
	static final class Query {
		private final Map<String, String> raw = new HashMap<String, String>();

		Query(String rawQuery) {
			for (String part : rawQuery.split("&")) {
				int eq = part.indexOf('=');
				String key = decode(eq < 0 ? part : part.substring(0, eq), true).trim();
				String value = eq < 0 ? "" : part.substring(eq + 1);
				while (key.startsWith("null") && key.length() > 4)
					key = key.substring(4);
				if (!key.isEmpty() && !key.equals("null") && !value.trim().equals("null") && !raw.containsKey(key))
					raw.put(key, value);
			}
		}

		/** Percent-decoded and trimmed, or null when absent or empty. '+' means a space in search only: the app does not encode. */
		String text(String key) {
			String v = raw.containsKey(key) ? decode(raw.get(key), key.equals("search")).trim() : "";
			return v.isEmpty() ? null : v;
		}

		Double number(String key) {
			try {
				Double d = text(key) == null ? null : Double.valueOf(text(key).replace(',', '.'));
				return d == null || d.isNaN() || d.isInfinite() ? null : d;
			} catch (NumberFormatException e) {
				return null;
			}
		}

		Integer integer(String key) {
			Double d = number(key);
			return d == null || d != Math.rint(d) || Math.abs(d) > 1e9 ? null : Integer.valueOf(d.intValue());
		}

		/** A comma-separated id list in its order without repeats, or null when it holds no id. */
		Set<Integer> ids(String key) {
			Set<Integer> ids = new LinkedHashSet<Integer>();
			for (String item : text(key) == null ? new String[0] : text(key).split(","))
				if (item.trim().matches("-?\\d{1,9}"))
					ids.add(Integer.valueOf(item.trim()));
			return ids.isEmpty() ? null : ids;
		}

		/** Percent-decodes as UTF-8; malformed escapes are kept as they are. */
		static String decode(String s, boolean plusIsSpace) {
			// the HTTP server reads the request line byte by byte, so unencoded UTF-8 arrives as ISO-8859-1 characters
			String text = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			try {
				return URLDecoder.decode(plusIsSpace ? text : text.replace("+", "%2B"), "UTF-8");
			} catch (IllegalArgumentException | UnsupportedEncodingException e) {
				return plusIsSpace ? text.replace('+', ' ') : text;
			}
		}
	}

	/** Writes maps (as objects), lists, strings, numbers and booleans. */
	static final class Json {
		static Map<String, Object> obj(Object... keysAndValues) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (int i = 0; i < keysAndValues.length; i += 2)
				map.put((String) keysAndValues[i], keysAndValues[i + 1]);
			return map;
		}

		static StringBuilder write(StringBuilder sb, Object v) {
			if (v == null || v instanceof Number || v instanceof Boolean) {
				sb.append(v);
			} else if (v instanceof Map || v instanceof List) {
				boolean map = v instanceof Map;
				String sep = "";
				sb.append(map ? '{' : '[');
				for (Object item : map ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
					sb.append(sep);
					sep = ",";
					if (map) {
						quote(sb, String.valueOf(((Map.Entry<?, ?>) item).getKey()));
						sb.append(':');
						item = ((Map.Entry<?, ?>) item).getValue();
					}
					write(sb, item);
				}
				sb.append(map ? '}' : ']');
			} else {
				quote(sb, v.toString());
			}
			return sb;
		}

		static void quote(StringBuilder sb, String s) {
			sb.append('"');
			for (char c : s.toCharArray()) {
				if (c == '"' || c == '\\')
					sb.append('\\').append(c);
				else if (c < 0x20 || c == '\u2028' || c == '\u2029')
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
			sb.append('"');
		}
	}

	// ---- Data ----

	/** A BRAND, STORE, CATEGORY, COLOR, COLLECTION or CAMPAIGN record. */
	static final class Item {
		int id, count; // count: products that refer to it (brands and campaigns)
		String name, address, key, image; // address and key (the <shop> of www.<shop>.com.tr): stores; image: campaigns
		Item store; // campaigns
	}

	static final class Product {
		int id, color, gender, collection, campaign, likes, sales;
		long nprice, bprice, day; // prices in kuruş; day: the added date as an epoch day
		String name, description, url, thumb, image, slug, searchText;
		Item brand, store, category;
	}

	/** The parsed data file; its header describes the records. */
	static final class Data {
		static final List<String> TYPES = Arrays.asList("BRAND", "STORE", "CATEGORY", "COLOR", "COLLECTION",
				"CAMPAIGN", "LINKS", "PRODUCT", "BOX", "AD", "PAGE");
		static final int[] SIZES = { 3, 4, 3, 3, 3, 5, 4, 16, 8, 3, 4 };

		final Map<String, Map<Integer, Item>> items = new HashMap<String, Map<Integer, Item>>();
		final List<Product> products = new ArrayList<Product>();
		final Map<Integer, Product> productsById = new HashMap<Integer, Product>();
		final List<Object> boxes = new ArrayList<Object>(), carousel = new ArrayList<Object>(), ads = new ArrayList<Object>();
		final Map<String, List<String>> pages = new HashMap<String, List<String>>(); // path: title, paragraphs...
		String[] links;
		long newest = Long.MIN_VALUE; // the newest added day: the data's "today"

		static Data load(String base) throws IOException {
			InputStream in = BackendServer.class.getResourceAsStream(DATA_RESOURCE);
			if (in == null)
				throw new IOException("data file not on the class path: " + DATA_RESOURCE);
			Data d = new Data();
			for (String type : TYPES.subList(0, 6))
				d.items.put(type, new LinkedHashMap<Integer, Item>());
			try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				String line;
				for (int no = 1; (line = r.readLine()) != null; no++) {
					line = line.trim();
					try {
						if (!line.isEmpty() && !line.startsWith("#"))
							d.add(line.replace("{base}", base).split("\\s*\\|\\s*", -1));
					} catch (RuntimeException e) {
						throw new IOException(DATA_RESOURCE + " line " + no + ": " + e, e);
					}
				}
			}
			return d;
		}

		private void add(String[] f) {
			int type = TYPES.indexOf(f[0]);
			if (type < 0 || f.length != SIZES[type])
				throw new IllegalArgumentException(type < 0 ? "unknown record " + f[0] : f[0] + " needs " + SIZES[type] + " fields");
			if (type < 6) {
				Item item = new Item();
				item.id = num(f[1]);
				item.name = f[2];
				if (f[0].equals("STORE")) {
					if (!f[3].matches("www\\.[a-z0-9-]+\\..+"))
						throw new IllegalArgumentException("a shop address looks like www.<shop>.com.tr: " + f[3]);
					item.address = f[3];
					item.key = f[3].substring(4, f[3].indexOf('.', 4));
				} else if (f[0].equals("CAMPAIGN")) {
					item.store = ref("STORE", f[3]);
					item.image = f[4];
				}
				items.get(f[0]).put(item.id, item);
			} else if (f[0].equals("LINKS")) {
				links = f;
			} else if (f[0].equals("PRODUCT")) {
				addProduct(f);
			} else if (f[0].equals("BOX")) {
				for (String part : f[6].isEmpty() ? new String[0] : f[6].split("&"))
					if (!PRODUCT_KEYS.contains(part.split("=")[0]))
						throw new IllegalArgumentException("box params use an unknown key: " + part);
				if (f[6].isEmpty() && f[7].isEmpty())
					throw new IllegalArgumentException("a box needs params or a link");
				Object box = Json.obj("box", Json.obj("imageURL", f[3], "title", f[4], "description", f[5],
						"params", f[6], "linkURL", f[7]));
				boxes.add(box);
				if ("1".equals(f[2]))
					carousel.add(box);
			} else if (f[0].equals("AD")) {
				ads.add(Json.obj("imageURL", f[1], "link", f[2]));
			} else {
				if (!pages.containsKey(f[1]))
					pages.put(f[1], new ArrayList<String>(Collections.singletonList(f[2])));
				pages.get(f[1]).add(f[3]);
			}
		}

		private void addProduct(String[] f) {
			if (links == null)
				throw new IllegalArgumentException("LINKS must come before the first PRODUCT");
			Product p = new Product();
			p.id = num(f[1]);
			p.name = f[2];
			p.brand = ref("BRAND", f[3]);
			p.store = ref("STORE", f[4]);
			p.category = ref("CATEGORY", f[5]);
			p.color = ref("COLOR", f[6]).id;
			p.gender = num(f[7]);
			p.collection = num(f[8]);
			p.campaign = num(f[9]);
			if (p.gender != 0 && p.gender != 1)
				throw new IllegalArgumentException("gender must be 0 or 1");
			if (p.collection != 0)
				ref("COLLECTION", f[8]);
			if (p.campaign != 0)
				ref("CAMPAIGN", f[9]).count++;
			p.brand.count++;
			p.nprice = Math.round(Double.parseDouble(f[10]) * 100);
			p.bprice = Math.round(Double.parseDouble(f[11]) * 100);
			p.likes = num(f[12]);
			p.sales = num(f[13]);
			p.day = LocalDate.parse(f[14]).toEpochDay();
			p.description = f[15];
			newest = Math.max(newest, p.day);
			String id = String.valueOf(p.id);
			p.url = links[1].replace("{shop}", p.store.key).replace("{id}", id);
			p.thumb = links[2].replace("{id}", id);
			p.image = links[3].replace("{id}", id);
			p.slug = fold(p.name).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "") + "-" + id;
			p.searchText = fold(p.name + " " + p.brand.name + " " + p.description);
			if (productsById.put(p.id, p) != null)
				throw new IllegalArgumentException("duplicate product id " + p.id);
			products.add(p);
		}

		private static int num(String s) {
			return Integer.parseInt(s);
		}

		private Item ref(String type, String id) {
			Item item = items.get(type).get(num(id));
			if (item == null)
				throw new IllegalArgumentException("unknown " + type + " " + id);
			return item;
		}
	}
}
