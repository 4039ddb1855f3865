package com.brivara.stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the print shop server's business side (accounts, products, regions, addresses, cart,
 * activities, coupons, postage, orders, WeChat prepay, SMS codes, image store). Every reply is
 * computed from the request and the in-memory state, which load() takes from stubs/seed.json.
 * The SMS gateway is a stand-in too: a phone code is printed to stdout.
 * handle() returns the reply's elements in order: Status, ErrorMsg, then the message's own ones
 * (maps and lists travel as JSON text inside their element).
 */
final class StubStore {

	private final String base;
	private final Random random = new Random();

	private List<Map<String, Object>> users;
	private List<Map<String, Object>> provinces;
	private List<Map<String, Object>> products;
	private List<Map<String, Object>> addresses;
	private List<Map<String, Object>> cart;
	private List<Map<String, Object>> activities;
	private List<Map<String, Object>> coupons;
	private List<Map<String, Object>> sendModes;
	private List<Map<String, Object>> orders;
	private Map<String, Object> pages;
	private Map<String, byte[]> images;
	/** phone -> {UserID, Code, Time} of the last code sent to it */
	private Map<String, Map<String, Object>> phoneCodes;
	private int nextId;
	private int orderSeq;

	StubStore(String base, Map<String, Object> seed) {
		this.base = base;
		load(seed);
	}

	// ------------------------------------------------------------------ seed

	/** Reads the seed file: the given path, else -Dstubserver.seed, else stubs/seed.json found from the working directory up, else the classpath. */
	static Map<String, Object> readSeed(String path) {
		try {
			String text = null;
			if (path == null) {
				path = System.getProperty("stubserver.seed");
			}
			if (path != null) {
				text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
			} else {
				File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
				for (int i = 0; dir != null && i < 5 && text == null; i++, dir = dir.getParentFile()) {
					File candidate = new File(dir, "stubs/seed.json");
					if (candidate.isFile()) {
						text = new String(Files.readAllBytes(candidate.toPath()), StandardCharsets.UTF_8);
					}
				}
				if (text == null) {
					InputStream in = StubStore.class.getResourceAsStream("/stubs/seed.json");
					if (in == null) {
						in = StubStore.class.getResourceAsStream("/seed.json");
					}
					if (in != null) {
						try {
							text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
						} finally {
							in.close();
						}
					}
				}
			}
			if (text == null) {
				throw new IllegalStateException("stubs/seed.json not found (run from the repository, or pass its path / -Dstubserver.seed)");
			}
			return Json.parseObject(text);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read the stub seed: " + e.getMessage(), e);
		}
	}

	/** Replaces the whole state with a fresh copy of the seed. */
	@SuppressWarnings("unchecked")
	synchronized void load(Map<String, Object> seed) {
		Map<String, Object> data = (Map<String, Object>) withBase(Json.copy(seed));
		users = list(data.get("users"));
		provinces = list(data.get("provinces"));
		products = list(data.get("products"));
		addresses = list(data.get("addresses"));
		cart = list(data.get("cart"));
		activities = list(data.get("activities"));
		coupons = list(data.get("coupons"));
		sendModes = list(data.get("sendModes"));
		orders = list(data.get("orders"));
		pages = data.get("pages") instanceof Map ? (Map<String, Object>) data.get("pages") : new LinkedHashMap<String, Object>();
		images = new HashMap<String, byte[]>();
		if (data.get("images") instanceof Map) {
			for (Map.Entry<String, Object> image : ((Map<String, Object>) data.get("images")).entrySet()) {
				images.put(image.getKey(), Base64.getMimeDecoder().decode(String.valueOf(image.getValue())));
			}
		}
		phoneCodes = new HashMap<String, Map<String, Object>>();
		nextId = 5001;
		orderSeq = 0;
		for (Map<String, Object> order : orders) {
			fillOrder(order, address(str(order, "UserID"), str(order, "AddrID")));
		}
	}

	@SuppressWarnings("unchecked")
	private Object withBase(Object value) {
		if (value instanceof String) {
			return ((String) value).replace("{BASE}", base);
		} else if (value instanceof Map) {
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				entry.setValue(withBase(entry.getValue()));
			}
		} else if (value instanceof List) {
			List<Object> items = (List<Object>) value;
			for (int i = 0; i < items.size(); i++) {
				items.set(i, withBase(items.get(i)));
			}
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Object value) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		if (value instanceof List) {
			for (Object item : (List<Object>) value) {
				if (item instanceof Map) {
					result.add((Map<String, Object>) item);
				}
			}
		}
		return result;
	}

	// ------------------------------------------------------------------ dispatch

	synchronized Map<String, Object> handle(String msgType, Map<String, Object> in) {
		try {
			if ("LoginReq".equals(msgType)) return login(in);
			if ("RegisterReq".equals(msgType)) return register(in);
			if ("GetCouponNumReq".equals(msgType)) return couponNum(in);
			if ("GetPersonInfoReq".equals(msgType)) return personInfo(in);
			if ("GetPhoneCodeReq".equals(msgType)) return phoneCode(in);
			if ("BindPhoneNoReq".equals(msgType)) return bindPhone(in);
			if ("UnBindPhoneNoReq".equals(msgType)) return unbindPhone(in);
			if ("ModifyPasswordReq".equals(msgType)) return modifyPassword(in);
			if ("GetUserAddrListReq".equals(msgType)) return addrList(in);
			if ("AddUserAddrReq".equals(msgType)) return addAddr(in);
			if ("EditUserAddrReq".equals(msgType)) return editAddr(in);
			if ("DelUserAddrReq".equals(msgType)) return delAddr(in);
			if ("GetProvinceReq".equals(msgType)) return provinceList(in);
			if ("GetCityReq".equals(msgType)) return cityList(in);
			if ("GetCountyReq".equals(msgType)) return countyList(in);
			if ("GetUserCouponCodeListReq".equals(msgType)) return couponList(in);
			if ("BindCouponCodeReq".equals(msgType)) return bindCoupon(in);
			if ("GetActivityReq".equals(msgType)) return activityList(in);
			if ("GetProductListReq".equals(msgType)) return productList(in);
			if ("GetShoppingCartListReq".equals(msgType)) return cartList(in);
			if ("AddShoppingCartReq".equals(msgType)) return addCart(in);
			if ("EditShoppingCartReq".equals(msgType)) return editCart(in);
			if ("DelShoppingCartReq".equals(msgType)) return delCart(in);
			if ("GetSendPriceReq".equals(msgType)) return sendPrice(in);
			if ("CreateOrderReq".equals(msgType)) return createOrder(in);
			if ("GetMyOrdersReq".equals(msgType)) return myOrders(in);
			if ("CloseOrderReq".equals(msgType)) return closeOrder(in);
			if ("GetWeixinPayReq".equals(msgType)) return weixinPay(in);
			if ("UploadImageReq".equals(msgType)) return uploadImage(in);
			return fail("不支持的请求：" + msgType);
		} catch (IllegalArgumentException e) {
			// malformed JSON text inside a request field
			return fail("请求数据格式有误");
		}
	}

	private static Map<String, Object> ok() {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("Status", "1");
		reply.put("ErrorMsg", "");
		return reply;
	}

	private static Map<String, Object> fail(String message) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("Status", "0");
		reply.put("ErrorMsg", message);
		return reply;
	}

	private static final String NO_USER = "用户不存在，请重新登录";

	// ------------------------------------------------------------------ accounts

	private Map<String, Object> user(Map<String, Object> in) {
		return find(users, "UserID", str(in, "UserID"));
	}

	private Map<String, Object> userInfo(Map<String, Object> user) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("UserID", str(user, "UserID"));
		info.put("UserName", str(user, "UserName"));
		info.put("UserPhoto", str(user, "UserPhoto"));
		info.put("LoginType", str(user, "LoginType"));
		return info;
	}

	private Map<String, Object> login(Map<String, Object> in) {
		String name = str(in, "UserName").trim();
		String password = str(in, "Password");
		if (name.length() == 0 || password.length() == 0) {
			return fail("请输入用户名和密码");
		}
		for (Map<String, Object> user : users) {
			boolean named = name.equals(str(user, "UserName"))
					|| (str(user, "PhoneNo").length() > 0 && name.equals(str(user, "PhoneNo")));
			if (named && password.equals(str(user, "Password"))) {
				Map<String, Object> reply = ok();
				reply.put("UserInfo", userInfo(user));
				return reply;
			}
		}
		return fail("用户名或密码错误");
	}

	private Map<String, Object> register(Map<String, Object> in) {
		String name = str(in, "UserName").trim();
		String password = str(in, "Password");
		if (name.length() < 2 || name.length() > 20) {
			return fail("用户名长度为2到20个字符");
		}
		if (password.length() < 6 || password.length() > 20) {
			return fail("密码长度为6到20位");
		}
		if (find(users, "UserName", name) != null) {
			return fail("用户名已存在");
		}
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("UserID", "u" + (nextId++));
		user.put("UserName", name);
		user.put("Password", password);
		user.put("LoginType", "pptake");
		user.put("UserPhoto", "");
		user.put("PhoneNo", "");
		user.put("Isphone", 1L);
		users.add(user);
		Map<String, Object> reply = ok();
		reply.put("UserName", name);
		return reply;
	}

	private Map<String, Object> personInfo(Map<String, Object> in) {
		Map<String, Object> user = user(in);
		if (user == null) {
			return fail(NO_USER);
		}
		String userId = str(user, "UserID");
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("Username", str(user, "UserName"));
		info.put("Logintype", str(user, "LoginType"));
		info.put("Isphone", (long) toInt(str(user, "Isphone"), 0));
		info.put("Phoneno", str(user, "PhoneNo"));
		info.put("Cartnum", (long) userLines(userId).size());
		info.put("Cardnum", (long) usableCoupons(userId, null).size());
		info.put("Waitpay", (long) userOrders(userId, "待付款").size());
		info.put("Waitsend", (long) userOrders(userId, "待发货").size());
		info.put("Waitreceive", (long) userOrders(userId, "待收货").size());
		info.put("Aboutus", base + "/print/page/about");
		info.put("Relief", base + "/print/page/relief");
		Map<String, Object> reply = ok();
		reply.put("PersonInfo", info);
		return reply;
	}

	private static boolean isMobile(String phone) {
		return phone.matches("1[3-9][0-9]{9}");
	}

	private Map<String, Object> phoneCode(Map<String, Object> in) {
		Map<String, Object> user = user(in);
		if (user == null) {
			return fail(NO_USER);
		}
		String phone = str(in, "PhoneNo").trim();
		if (!isMobile(phone)) {
			return fail("请输入正确的手机号码");
		}
		if (phone.equals(str(user, "PhoneNo"))) {
			return fail("该手机号已绑定当前账号");
		}
		Map<String, Object> owner = find(users, "PhoneNo", phone);
		if (owner != null) {
			return fail("该手机号已被其他账号绑定");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		Map<String, Object> sent = new LinkedHashMap<String, Object>();
		sent.put("UserID", str(user, "UserID"));
		sent.put("Code", code);
		sent.put("Time", System.currentTimeMillis());
		phoneCodes.put(phone, sent);
		System.out.println("SMS code for " + phone + ": " + code);
		return ok();
	}

	synchronized String lastPhoneCode(String phone) {
		Map<String, Object> sent = phoneCodes.get(phone);
		return sent == null ? null : str(sent, "Code");
	}

	private Map<String, Object> bindPhone(Map<String, Object> in) {
		Map<String, Object> user = user(in);
		if (user == null) {
			return fail(NO_USER);
		}
		String phone = str(in, "PhoneNo").trim();
		String code = str(in, "Code").trim();
		if (!isMobile(phone)) {
			return fail("请输入正确的手机号码");
		}
		Map<String, Object> sent = phoneCodes.get(phone);
		if (sent == null || !str(sent, "UserID").equals(str(user, "UserID"))) {
			return fail("请先获取验证码");
		}
		if (System.currentTimeMillis() - ((Number) sent.get("Time")).longValue() > 10 * 60 * 1000L) {
			phoneCodes.remove(phone);
			return fail("验证码已过期，请重新获取");
		}
		if (!code.equals(str(sent, "Code"))) {
			return fail("验证码错误");
		}
		if (find(users, "PhoneNo", phone) != null) {
			return fail("该手机号已被其他账号绑定");
		}
		phoneCodes.remove(phone);
		user.put("PhoneNo", phone);
		return ok();
	}

	private Map<String, Object> unbindPhone(Map<String, Object> in) {
		Map<String, Object> user = user(in);
		if (user == null) {
			return fail(NO_USER);
		}
		if (str(user, "PhoneNo").length() == 0) {
			return fail("当前账号未绑定手机号");
		}
		user.put("PhoneNo", "");
		return ok();
	}

	private Map<String, Object> modifyPassword(Map<String, Object> in) {
		Map<String, Object> user = user(in);
		if (user == null) {
			return fail(NO_USER);
		}
		if (!"pptake".equals(str(user, "LoginType"))) {
			return fail("第三方账号不能修改密码");
		}
		String oldPassword = str(in, "OldPassword");
		String newPassword = str(in, "NewPassword");
		if (!oldPassword.equals(str(user, "Password"))) {
			return fail("原密码错误");
		}
		if (newPassword.length() < 6 || newPassword.length() > 20) {
			return fail("新密码长度为6到20位");
		}
		if (newPassword.equals(oldPassword)) {
			return fail("新密码不能与原密码相同");
		}
		user.put("Password", newPassword);
		return ok();
	}

	// ------------------------------------------------------------------ regions and addresses

	private Map<String, Object> provinceList(Map<String, Object> in) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> province : provinces) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("ProvID", str(province, "ProvID"));
			item.put("ProvName", str(province, "ProvName"));
			item.put("ProCode", str(province, "ProCode"));
			list.add(item);
		}
		Map<String, Object> reply = ok();
		reply.put("ProvinceInfoList", list);
		return reply;
	}

	private Map<String, Object> cityList(Map<String, Object> in) {
		Map<String, Object> province = find(provinces, "ProvID", str(in, "ProvID"));
		if (province == null) {
			return fail("省份不存在");
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> city : list(province.get("cities"))) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("ProvID", str(province, "ProvID"));
			item.put("CityID", str(city, "CityID"));
			item.put("CityName", str(city, "CityName"));
			item.put("CityCode", str(city, "CityCode"));
			list.add(item);
		}
		Map<String, Object> reply = ok();
		reply.put("CityInfoList", list);
		return reply;
	}

	private Map<String, Object> countyList(Map<String, Object> in) {
		String cityId = str(in, "CityID");
		for (Map<String, Object> province : provinces) {
			Map<String, Object> city = find(list(province.get("cities")), "CityID", cityId);
			if (city != null) {
				List<Object> list = new ArrayList<Object>();
				for (Map<String, Object> county : list(city.get("counties"))) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("CityID", cityId);
					item.put("CountyID", str(county, "CountyID"));
					item.put("CountyName", str(county, "CountyName"));
					item.put("CountyCode", str(county, "CountyCode"));
					list.add(item);
				}
				Map<String, Object> reply = ok();
				reply.put("CountyInfoList", list);
				return reply;
			}
		}
		return fail("城市不存在");
	}

	private Map<String, Object> address(String userId, String addrId) {
		for (Map<String, Object> address : addresses) {
			if (str(address, "UserID").equals(userId) && str(address, "AddrID").equals(addrId)) {
				return address;
			}
		}
		return null;
	}

	private List<Map<String, Object>> userAddresses(String userId) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> address : addresses) {
			if (str(address, "UserID").equals(userId)) {
				result.add(address);
			}
		}
		return result;
	}

	/** The address as the app reads it, names and codes taken from the region table. */
	private Map<String, Object> addrOut(Map<String, Object> address) {
		Map<String, Object> province = find(provinces, "ProvID", str(address, "ProVID"));
		Map<String, Object> city = province == null ? null : find(list(province.get("cities")), "CityID", str(address, "CityID"));
		Map<String, Object> county = city == null ? null : find(list(city.get("counties")), "CountyID", str(address, "CountyID"));
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("AddrID", str(address, "AddrID"));
		out.put("AcceptPerson", str(address, "AcceptPerson"));
		out.put("Mobile", str(address, "Mobile"));
		out.put("Address", str(address, "Address"));
		out.put("ProVID", str(address, "ProVID"));
		out.put("ProVName", province == null ? "" : str(province, "ProvName"));
		out.put("ProCode", province == null ? "" : str(province, "ProCode"));
		out.put("CityID", str(address, "CityID"));
		out.put("CityName", city == null ? "" : str(city, "CityName"));
		out.put("CountyID", str(address, "CountyID"));
		out.put("CountyName", county == null ? "" : str(county, "CountyName"));
		out.put("IsDefault", str(address, "IsDefault"));
		out.put("PSMode", str(address, "PSMode"));
		return out;
	}

	private List<Object> addrListOut(String userId) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> address : userAddresses(userId)) {
			list.add(addrOut(address));
		}
		return list;
	}

	private Map<String, Object> addrList(Map<String, Object> in) {
		Map<String, Object> user = user(in);
		if (user == null) {
			return fail(NO_USER);
		}
		Map<String, Object> reply = ok();
		reply.put("AddrList", addrListOut(str(user, "UserID")));
		return reply;
	}

	/** Checks AddrInfo's fields; null when valid, else the message. */
	private String checkAddrInfo(Map<String, Object> info) {
		if (str(info, "AcceptPerson").trim().length() == 0) {
			return "收件人姓名不能为空";
		}
		if (!isMobile(str(info, "Mobile").trim())) {
			return "请填写正确的手机号码";
		}
		Map<String, Object> province = find(provinces, "ProvID", str(info, "ProVID"));
		Map<String, Object> city = province == null ? null : find(list(province.get("cities")), "CityID", str(info, "CityID"));
		Map<String, Object> county = city == null ? null : find(list(city.get("counties")), "CountyID", str(info, "CountyID"));
		if (county == null) {
			return "请选择正确的省、市、区";
		}
		if (str(info, "Address").trim().length() == 0) {
			return "收件人详细地址不能为空";
		}
		return null;
	}

	private void copyAddrInfo(Map<String, Object> info, Map<String, Object> address) {
		address.put("AcceptPerson", str(info, "AcceptPerson").trim());
		address.put("Mobile", str(info, "Mobile").trim());
		address.put("ProVID", str(info, "ProVID"));
		address.put("CityID", str(info, "CityID"));
		address.put("CountyID", str(info, "CountyID"));
		address.put("Address", str(info, "Address").trim());
		address.put("PSMode", str(info, "PSMode").length() == 0 ? "快递送货上门" : str(info, "PSMode"));
	}

	private void makeDefault(String userId, Map<String, Object> chosen) {
		for (Map<String, Object> address : userAddresses(userId)) {
			address.put("IsDefault", address == chosen ? "1" : "0");
		}
	}

	private Map<String, Object> addAddr(Map<String, Object> in) {
		Map<String, Object> user = user(in);
		if (user == null) {
			return fail(NO_USER);
		}
		Map<String, Object> info = object(in, "AddrInfo");
		String error = checkAddrInfo(info);
		if (error != null) {
			return fail(error);
		}
		String userId = str(user, "UserID");
		boolean first = userAddresses(userId).isEmpty();
		Map<String, Object> address = new LinkedHashMap<String, Object>();
		address.put("UserID", userId);
		address.put("AddrID", "a" + (nextId++));
		copyAddrInfo(info, address);
		address.put("IsDefault", "0");
		addresses.add(address);
		// the first address, or one sent as default, is the default
		if (first || "1".equals(str(info, "IsDefault"))) {
			makeDefault(userId, address);
		}
		Map<String, Object> reply = ok();
		reply.put("AddrInfo", addrOut(address));
		return reply;
	}

	private Map<String, Object> editAddr(Map<String, Object> in) {
		Map<String, Object> user = user(in);
		if (user == null) {
			return fail(NO_USER);
		}
		String userId = str(user, "UserID");
		Map<String, Object> address = address(userId, str(in, "AddrID"));
		if (address == null) {
			return fail("收货地址不存在");
		}
		Map<String, Object> info = object(in, "AddrInfo");
		String error = checkAddrInfo(info);
		if (error != null) {
			return fail(error);
		}
		copyAddrInfo(info, address);
		// "1" makes it the default; "0" (plain save) keeps the default where it is
		if ("1".equals(str(info, "IsDefault"))) {
			makeDefault(userId, address);
		}
		Map<String, Object> reply = ok();
		reply.put("AddrInfo", addrListOut(userId));
		return reply;
	}

	private Map<String, Object> delAddr(Map<String, Object> in) {
		Map<String, Object> user = user(in);
		if (user == null) {
			return fail(NO_USER);
		}
		String userId = str(user, "UserID");
		Map<String, Object> address = address(userId, str(in, "AddrID"));
		if (address == null) {
			return fail("收货地址不存在");
		}
		addresses.remove(address);
		List<Map<String, Object>> rest = userAddresses(userId);
		if ("1".equals(str(address, "IsDefault")) && !rest.isEmpty()) {
			makeDefault(userId, rest.get(0));
		}
		Map<String, Object> reply = ok();
		reply.put("AddrInfo", addrListOut(userId));
		return reply;
	}

	// ------------------------------------------------------------------ activities and coupons

	private Map<String, Object> activityList(Map<String, Object> in) {
		String afor = str(in, "Afor");
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> activity : activities) {
			// an activity may name the hosts it runs for ("For"); none = every host
			if (activity.get("For") instanceof List && !((List<?>) activity.get("For")).contains(afor)) {
				continue;
			}
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			for (String key : new String[] { "CouponCode", "Acontent", "Productid", "X", "Y", "Z", "M", "N", "Q" }) {
				item.put(key, str(activity, key));
			}
			list.add(item);
		}
		Map<String, Object> reply = ok();
		reply.put("ActivityList", list);
		return reply;
	}

	/** The user's bound, unused coupons (of the type, "1" cards / "2" red packets; null = both). */
	private List<Map<String, Object>> usableCoupons(String userId, String type) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> coupon : coupons) {
			if (str(coupon, "UserID").equals(userId) && !Boolean.TRUE.equals(coupon.get("Used"))
					&& (type == null || type.equals(str(coupon, "Type")))) {
				result.add(coupon);
			}
		}
		return result;
	}

	private Map<String, Object> couponNum(Map<String, Object> in) {
		Map<String, Object> user = user(in);
		if (user == null) {
			return fail(NO_USER);
		}
		Map<String, Object> reply = ok();
		reply.put("CouponNum", String.valueOf(usableCoupons(str(user, "UserID"), null).size()));
		return reply;
	}

	private Map<String, Object> couponList(Map<String, Object> in) {
		Map<String, Object> user = user(in);
		if (user == null) {
			return fail(NO_USER);
		}
		String type = str(in, "Type");
		if (!"1".equals(type) && !"2".equals(type)) {
			return fail("优惠类型有误");
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> coupon : usableCoupons(str(user, "UserID"), type)) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			for (String key : new String[] { "Couponcodeid", "CardNo", "CouponCode", "Ccontent", "Productid" }) {
				item.put(key, str(coupon, key));
			}
			item.put("Status", "1");
			for (String key : new String[] { "X", "Y", "Z", "M", "N", "Q" }) {
				item.put(key, str(coupon, key));
			}
			list.add(item);
		}
		Map<String, Object> reply = ok();
		reply.put("CouponList", list);
		return reply;
	}

	private Map<String, Object> bindCoupon(Map<String, Object> in) {
		Map<String, Object> user = user(in);
		if (user == null) {
			return fail(NO_USER);
		}
		String code = str(in, "CouponCode").trim();
		if (code.length() == 0) {
			return fail("请填写优惠码");
		}
		Map<String, Object> coupon = null;
		for (Map<String, Object> candidate : coupons) {
			if (str(candidate, "CardNo").equalsIgnoreCase(code)) {
				coupon = candidate;
			}
		}
		if (coupon == null) {
			return fail("优惠码不存在");
		}
		if (Boolean.TRUE.equals(coupon.get("Used"))) {
			return fail("该优惠码已被使用");
		}
		String owner = str(coupon, "UserID");
		if (owner.equals(str(user, "UserID"))) {
			return fail("您已绑定过该优惠码");
		}
		if (owner.length() > 0) {
			return fail("该优惠码已被其他用户绑定");
		}
		coupon.put("UserID", str(user, "UserID"));
		return ok();
	}

	// ------------------------------------------------------------------ cart

	private Map<String, Object> product(String productId) {
		return find(products, "ProductID", productId);
	}

	/**
	 * The start screen's product list: the grid cells read Productname, Price (the list price),
	 * Couponprice (the price paid) and Pictureurl; a gift also brings its template, gifts type and
	 * photo number.
	 */
	private Map<String, Object> productList(Map<String, Object> in) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> product : products) {
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			for (String key : new String[] { "ProductID", "ProductType", "MinX", "MinY", "TemplateInfoDetail", "GiftsType", "ImageNum" }) {
				out.put(key, str(product, key));
			}
			out.put("Productname", str(product, "ProductName"));
			out.put("Price", str(product, "OPrice"));
			out.put("Couponprice", str(product, "Price"));
			out.put("Pictureurl", str(product, "ProductPicture"));
			list.add(out);
		}
		Map<String, Object> reply = ok();
		reply.put("ProductList", list);
		return reply;
	}

	private List<Map<String, Object>> userLines(String userId) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> line : cart) {
			if (str(line, "UserID").equals(userId)) {
				result.add(line);
			}
		}
		return result;
	}

	/** Pieces of a line: the photos' PhotoNum for a photo print, else Number. */
	private int lineCount(Map<String, Object> line) {
		Map<String, Object> product = product(str(line, "ProductID"));
		if (product != null && "1".equals(str(product, "ProductType"))) {
			int sum = 0;
			for (Map<String, Object> photo : list(line.get("PhotoList"))) {
				sum += toInt(str(photo, "PhotoNum"), 0);
			}
			return sum;
		}
		return toInt(str(line, "Number"), 0);
	}

	private static final String[] PRODUCT_KEYS = { "ProductType", "ProductName", "ProductPicture", "ProductInfoURL",
			"Price", "OPrice" };
	private static final String[] PRODUCT_DETAIL_KEYS = { "Brand", "Category", "Material", "XRate", "YRate",
			"Direction", "BackgroundURLH", "BackgroundURLS" };

	/** The cart line as the app reads it: the line's own data plus its product's. */
	private Map<String, Object> lineOut(Map<String, Object> line) {
		Map<String, Object> product = product(str(line, "ProductID"));
		if (product == null) {
			product = new LinkedHashMap<String, Object>();
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("ShoppingCartID", str(line, "ShoppingCartID"));
		out.put("ProductID", str(line, "ProductID"));
		for (String key : PRODUCT_KEYS) {
			out.put(key, str(product, key));
		}
		out.put("Number", String.valueOf(lineCount(line)));
		out.put("PhotoList", Json.copy(line.get("PhotoList") instanceof List ? line.get("PhotoList") : new ArrayList<Object>()));
		out.put("TemplateInfo", str(line, "TemplateInfo"));
		for (String key : PRODUCT_DETAIL_KEYS) {
			out.put(key, str(product, key));
		}
		out.put("StartMonth", str(line, "StartMonth"));
		out.put("TempRing", str(product, "TempRing"));
		out.put("TempColor", str(product, "TempColor"));
		return out;
	}

	private Map<String, Object> cartList(Map<String, Object> in) {
		Map<String, Object> user = user(in);
		if (user == null) {
			return fail(NO_USER);
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> line : userLines(str(user, "UserID"))) {
			list.add(lineOut(line));
		}
		Map<String, Object> reply = ok();
		reply.put("ShoppingCartList", list);
		return reply;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> addCart(Map<String, Object> in) {
		Map<String, Object> user = user(in);
		if (user == null) {
			return fail(NO_USER);
		}
		Map<String, Object> product = product(str(in, "ProductID"));
		if (product == null) {
			return fail("商品不存在或已下架");
		}
		int num = toInt(str(in, "ProductNum"), -1);
		if (num < 1 || num > 9999) {
			return fail("商品数量应为1到9999");
		}
		String templateText = str(in, "TemplateInfo").trim();
		List<Object> photoList = new ArrayList<Object>();
		if (templateText.length() > 0) {
			Map<String, Object> template = Json.parseObject(templateText);
			// the template's photo slots name the uploaded photos
			for (Map<String, Object> page : list(template.get("pages"))) {
				for (Map<String, Object> slot : list(page.get("userimgs"))) {
					String photoId = str(slot, "photoid");
					if (photoId.length() == 0) {
						return fail("作品中有照片未上传，请重新提交");
					}
					if (!images.containsKey(photoId)) {
						return fail("照片不存在，请重新上传");
					}
					Map<String, Object> photo = new LinkedHashMap<String, Object>();
					photo.put("PhotoID", photoId);
					photo.put("PhotoURL", base + "/print/image/" + photoId);
					photo.put("PhotoNum", "1");
					photo.put("Rotate", 0L);
					photo.put("cX", 0L);
					photo.put("cY", 0L);
					photo.put("cW", 1L);
					photo.put("cH", 1L);
					photo.put("IsCut", "0");
					photoList.add(photo);
				}
			}
		} else if (!"9".equals(str(product, "ProductType"))) {
			// only the photograph package is bought without the user's own work
			return fail("缺少作品信息");
		}
		Map<String, Object> line = new LinkedHashMap<String, Object>();
		line.put("UserID", str(user, "UserID"));
		line.put("ShoppingCartID", "sc" + (nextId++));
		line.put("ProductID", str(product, "ProductID"));
		line.put("Number", String.valueOf(num));
		line.put("PhotoList", photoList);
		line.put("TemplateInfo", templateText);
		line.put("StartMonth", "");
		cart.add(line);
		Map<String, Object> reply = ok();
		reply.put("ShoppingCartID", str(line, "ShoppingCartID"));
		return reply;
	}

	private Map<String, Object> editCart(Map<String, Object> in) {
		List<Object> items = array(in, "ShoppingCartList");
		if (items.isEmpty()) {
			return fail("购物车商品列表为空");
		}
		// check every item first, then apply them all
		List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> edits = new ArrayList<Map<String, Object>>();
		String owner = null;
		for (Object item : items) {
			if (!(item instanceof Map)) {
				return fail("请求数据格式有误");
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> edit = (Map<String, Object>) item;
			Map<String, Object> line = find(cart, "ShoppingCartID", str(edit, "ShoppingCartID"));
			if (line == null) {
				return fail("购物车中没有该商品，请刷新后重试");
			}
			if (owner != null && !owner.equals(str(line, "UserID"))) {
				return fail("购物车商品有误");
			}
			owner = str(line, "UserID");
			Map<String, Object> product = product(str(line, "ProductID"));
			if (product != null && "1".equals(str(product, "ProductType"))) {
				List<Map<String, Object>> photos = list(edit.get("PhotoList") instanceof String
						? Json.parse((String) edit.get("PhotoList")) : edit.get("PhotoList"));
				if (photos.isEmpty()) {
					return fail("至少保留一张照片");
				}
				for (Map<String, Object> photo : photos) {
					int num = toInt(str(photo, "PhotoNum"), -1);
					if (num < 1 || num > 9999) {
						return fail("照片张数应为1到9999");
					}
					if (find(list(line.get("PhotoList")), "PhotoID", str(photo, "PhotoID")) == null) {
						return fail("照片不存在，请刷新后重试");
					}
				}
			} else {
				int num = toInt(str(edit, "Number"), -1);
				if (num < 1 || num > 9999) {
					return fail("商品数量应为1到9999");
				}
			}
			lines.add(line);
			edits.add(edit);
		}
		for (int i = 0; i < lines.size(); i++) {
			Map<String, Object> line = lines.get(i);
			Map<String, Object> edit = edits.get(i);
			Map<String, Object> product = product(str(line, "ProductID"));
			if (product != null && "1".equals(str(product, "ProductType"))) {
				List<Map<String, Object>> photos = list(edit.get("PhotoList") instanceof String
						? Json.parse((String) edit.get("PhotoList")) : edit.get("PhotoList"));
				List<Object> kept = new ArrayList<Object>();
				for (Map<String, Object> photo : photos) {
					Map<String, Object> stored = find(list(line.get("PhotoList")), "PhotoID", str(photo, "PhotoID"));
					stored.put("PhotoNum", String.valueOf(toInt(str(photo, "PhotoNum"), 1)));
					kept.add(stored);
				}
				line.put("PhotoList", kept);
				line.put("Number", String.valueOf(lineCount(line)));
			} else {
				line.put("Number", String.valueOf(toInt(str(edit, "Number"), 1)));
			}
		}
		return ok();
	}

	private Map<String, Object> delCart(Map<String, Object> in) {
		Map<String, Object> user = user(in);
		if (user == null) {
			return fail(NO_USER);
		}
		Map<String, Object> line = find(cart, "ShoppingCartID", str(in, "CartID"));
		if (line == null || !str(line, "UserID").equals(str(user, "UserID"))) {
			return fail("购物车中没有该商品，请刷新后重试");
		}
		cart.remove(line);
		return ok();
	}

	// ------------------------------------------------------------------ postage

	private Map<String, Object> provinceByCode(String code) {
		return find(provinces, "ProCode", code);
	}

	/** Fee of a send mode to a province for the weight in grams: first weight, then each started kilogram. */
	private BigDecimal sendFee(Map<String, Object> mode, String provinceCode, int grams) {
		BigDecimal first = regionFee(mode.get("FirstFee"), provinceCode);
		BigDecimal extra = regionFee(mode.get("ExtraFee"), provinceCode);
		int firstWeight = toInt(str(mode, "FirstWeight"), 1000);
		BigDecimal fee = first;
		if (grams > firstWeight) {
			int kilos = (grams - firstWeight + 999) / 1000;
			fee = fee.add(extra.multiply(new BigDecimal(kilos)));
		}
		return fee.setScale(2, RoundingMode.HALF_UP);
	}

	@SuppressWarnings("unchecked")
	private static BigDecimal regionFee(Object table, String provinceCode) {
		if (!(table instanceof Map)) {
			return BigDecimal.ZERO;
		}
		Map<String, Object> fees = (Map<String, Object>) table;
		Object fee = fees.containsKey(provinceCode) ? fees.get(provinceCode) : fees.get("default");
		return decimal(fee == null ? "0" : String.valueOf(fee));
	}

	private int weight(String productId, int count) {
		Map<String, Object> product = product(productId);
		int each = product == null ? 200 : toInt(str(product, "Weight"), 200);
		return each * count;
	}

	private Map<String, Object> sendPrice(Map<String, Object> in) {
		Map<String, Object> province = provinceByCode(str(in, "ProvinceCode"));
		if (province == null) {
			return fail("暂不支持配送到该地区");
		}
		List<Object> items = array(in, "ProductList");
		if (items.isEmpty()) {
			return fail("商品列表为空");
		}
		int grams = 0;
		for (Map<String, Object> item : list(items)) {
			int num = toInt(str(item, "ProductNum"), -1);
			if (num < 1) {
				return fail("商品数量有误");
			}
			grams += weight(str(item, "ProductID"), num);
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> mode : sendModes) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("ModeID", str(mode, "ModeID"));
			item.put("ModeName", str(mode, "ModeName"));
			item.put("SendFee", sendFee(mode, str(province, "ProCode"), grams).toPlainString());
			item.put("IsDeauft", str(mode, "IsDeauft"));
			list.add(item);
		}
		Map<String, Object> reply = ok();
		reply.put("SendPriceList", list);
		return reply;
	}

	// ------------------------------------------------------------------ orders

	private List<Map<String, Object>> userOrders(String userId, String status) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : orders) {
			if (str(order, "UserID").equals(userId) && (status == null ? !"已关闭".equals(str(order, "Status"))
					: status.equals(str(order, "Status")))) {
				result.add(order);
			}
		}
		return result;
	}

	/** Fills an order's product rows, count, type and the receiver's copy of the address. */
	private void fillOrder(Map<String, Object> order, Map<String, Object> address) {
		List<Object> productList = new ArrayList<Object>();
		int count = 0;
		String type = "";
		for (Map<String, Object> line : list(order.get("Lines"))) {
			Map<String, Object> product = product(str(line, "ProductID"));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("Productname", product == null ? str(line, "ProductID") : str(product, "ProductName"));
			row.put("Num", str(line, "Num"));
			row.put("Productpicture", product == null ? "" : str(product, "ProductPicture"));
			productList.add(row);
			count += toInt(str(line, "Num"), 0);
			if (type.length() == 0 && product != null) {
				type = str(product, "ProductType");
			}
		}
		order.put("ProductList", productList);
		order.put("Count", String.valueOf(count));
		order.put("OrderType", type);
		if (address != null) {
			Map<String, Object> out = addrOut(address);
			order.put("Senduser", out.get("AcceptPerson"));
			order.put("Senduserphone", out.get("Mobile"));
			order.put("Provincename", out.get("ProVName"));
			order.put("Cityname", out.get("CityName"));
			order.put("Countyname", out.get("CountyName"));
			order.put("Sendaddr", out.get("Address"));
		}
	}

	private static final String[] ORDER_KEYS = { "Orderno", "Status", "Orderprocess", "OrderType", "Count", "Pirce",
			"Sendprice", "Createtime", "Memo", "Senduser", "Senduserphone", "Provincename", "Cityname", "Countyname",
			"Sendaddr", "Sendcode", "Sendcompany" };

	private Map<String, Object> orderOut(Map<String, Object> order) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String key : ORDER_KEYS) {
			out.put(key, str(order, key));
		}
		out.put("ProductList", Json.copy(order.get("ProductList")));
		return out;
	}

	private Map<String, Object> myOrders(Map<String, Object> in) {
		Map<String, Object> user = user(in);
		if (user == null) {
			return fail(NO_USER);
		}
		String type = str(in, "OrderType");
		String status;
		if ("0".equals(type) || type.length() == 0) {
			status = null;
		} else if ("1".equals(type)) {
			status = "待付款";
		} else if ("2".equals(type)) {
			status = "待发货";
		} else if ("3".equals(type)) {
			status = "待收货";
		} else {
			return fail("订单类型有误");
		}
		List<Map<String, Object>> found = userOrders(str(user, "UserID"), status);
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return str(b, "Createtime").compareTo(str(a, "Createtime"));
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> order : found) {
			list.add(orderOut(order));
		}
		Map<String, Object> reply = ok();
		reply.put("OrderList", list);
		return reply;
	}

	private Map<String, Object> createOrder(Map<String, Object> in) {
		Map<String, Object> user = user(in);
		if (user == null) {
			return fail(NO_USER);
		}
		String userId = str(user, "UserID");
		Map<String, Object> address = address(userId, str(in, "AddrID"));
		if (address == null) {
			return fail("请选择收货地址");
		}
		List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
		for (String id : str(in, "ShoppingCartID").split(",")) {
			if (id.trim().length() == 0) {
				continue;
			}
			Map<String, Object> line = find(cart, "ShoppingCartID", id.trim());
			if (line == null || !str(line, "UserID").equals(userId)) {
				return fail("购物车商品已变化，请返回购物车刷新");
			}
			if (!lines.contains(line)) {
				lines.add(line);
			}
		}
		if (lines.isEmpty()) {
			return fail("请选择要结算的商品");
		}
		Map<String, Object> mode = find(sendModes, "ModeID", str(in, "SendModenum"));
		if (mode == null) {
			return fail("请选择配送方式");
		}
		BigDecimal total = BigDecimal.ZERO;
		int grams = 0;
		List<Object> orderLines = new ArrayList<Object>();
		for (Map<String, Object> line : lines) {
			Map<String, Object> product = product(str(line, "ProductID"));
			int count = lineCount(line);
			total = total.add(decimal(product == null ? "0" : str(product, "Price")).multiply(new BigDecimal(count)));
			grams += weight(str(line, "ProductID"), count);
			Map<String, Object> orderLine = new LinkedHashMap<String, Object>();
			orderLine.put("ProductID", str(line, "ProductID"));
			orderLine.put("Num", String.valueOf(count));
			orderLines.add(orderLine);
		}
		BigDecimal fee = decimalOrNull(str(in, "OrderFee"));
		if (fee == null || fee.signum() < 0 || fee.compareTo(total.add(new BigDecimal("0.005"))) > 0) {
			return fail("订单金额有误");
		}
		Map<String, Object> province = find(provinces, "ProvID", str(address, "ProVID"));
		BigDecimal postage = sendFee(mode, province == null ? "" : str(province, "ProCode"), grams);
		BigDecimal sendFee = decimalOrNull(str(in, "SendFee"));
		// the app sends the mode's fee, or 0 when postage is waived
		if (sendFee == null || (sendFee.signum() != 0 && sendFee.compareTo(postage) != 0)) {
			return fail("邮费有误，请重新选择配送方式");
		}
		List<Map<String, Object>> used = new ArrayList<Map<String, Object>>();
		for (String card : str(in, "CouponCode").split(",")) {
			if (card.trim().length() == 0) {
				continue;
			}
			Map<String, Object> coupon = find(coupons, "CardNo", card.trim());
			if (coupon == null || !str(coupon, "UserID").equals(userId) || Boolean.TRUE.equals(coupon.get("Used"))) {
				return fail("优惠券" + card.trim() + "不可用");
			}
			used.add(coupon);
		}
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		order.put("UserID", userId);
		order.put("Orderno", newOrderNo());
		order.put("Status", "待付款");
		order.put("Orderprocess", "下单");
		order.put("Createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		order.put("Memo", str(in, "Memo"));
		order.put("AddrID", str(address, "AddrID"));
		order.put("SendModenum", str(mode, "ModeID"));
		order.put("Pirce", fee.setScale(2, RoundingMode.HALF_UP).toPlainString());
		order.put("Sendprice", sendFee.setScale(2, RoundingMode.HALF_UP).toPlainString());
		order.put("Sendcode", "");
		order.put("Sendcompany", str(mode, "ModeName"));
		order.put("Domain", str(in, "Domain"));
		order.put("Ccontent", str(in, "Ccontent"));
		order.put("Acontent", str(in, "Acontent"));
		order.put("Lines", orderLines);
		List<Object> couponIds = new ArrayList<Object>();
		for (Map<String, Object> coupon : used) {
			coupon.put("Used", Boolean.TRUE);
			couponIds.add(str(coupon, "Couponcodeid"));
		}
		order.put("Coupons", couponIds);
		fillOrder(order, address);
		orders.add(order);
		cart.removeAll(lines);

		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("Orderno", str(order, "Orderno"));
		info.put("Cretime", str(order, "Createtime"));
		info.put("Fee", str(order, "Pirce"));
		info.put("Sendfee", str(order, "Sendprice"));
		info.put("Pnumber", str(order, "Count"));
		info.put("Producttype", str(order, "OrderType"));
		info.put("Provincename", str(order, "Provincename"));
		info.put("Cityname", str(order, "Cityname"));
		info.put("Countyname", str(order, "Countyname"));
		info.put("Sendaddr", str(order, "Sendaddr"));
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> row : list(order.get("ProductList"))) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("Sizename", str(row, "Productname"));
			item.put("Pnumber", str(row, "Num"));
			rows.add(item);
		}
		info.put("ProductList", rows);
		Map<String, Object> reply = ok();
		reply.put("OrderInfo", info);
		return reply;
	}

	private String newOrderNo() {
		orderSeq = (orderSeq + 1) % 100;
		String no;
		do {
			no = "PO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%02d", orderSeq);
			orderSeq = (orderSeq + 1) % 100;
		} while (find(orders, "Orderno", no) != null);
		return no;
	}

	private Map<String, Object> closeOrder(Map<String, Object> in) {
		Map<String, Object> order = find(orders, "Orderno", str(in, "OrderNo"));
		if (order == null) {
			return fail("订单不存在");
		}
		if (!"待付款".equals(str(order, "Status"))) {
			return fail("只有待付款的订单可以关闭");
		}
		order.put("Status", "已关闭");
		// the coupons used by the order can be used again
		for (Object couponId : list2(order.get("Coupons"))) {
			Map<String, Object> coupon = find(coupons, "Couponcodeid", String.valueOf(couponId));
			if (coupon != null) {
				coupon.put("Used", Boolean.FALSE);
			}
		}
		return ok();
	}

	private Map<String, Object> weixinPay(Map<String, Object> in) {
		Map<String, Object> order = find(orders, "Orderno", str(in, "out_trade_no"));
		if (order == null) {
			return fail("订单不存在");
		}
		if (!"待付款".equals(str(order, "Status"))) {
			return fail("该订单不是待付款状态");
		}
		BigDecimal due = decimal(str(order, "Pirce")).add(decimal(str(order, "Sendprice")));
		BigDecimal asked = decimalOrNull(str(in, "total_fee"));
		if (asked == null || asked.subtract(due).abs().compareTo(new BigDecimal("0.005")) > 0) {
			return fail("支付金额与订单金额不符");
		}
		// WeChat Pay issues the prepay id through its unified-order API and signs with the
		// merchant's own registered app id, merchant id and key. This stub calls no WeChat
		// service. It uses fixed ids and a fixed key, and it makes up the prepay id locally from
		// the current time and the first 18 hex digits of an MD5 of the order number plus the
		// nonce.
		String appId = "wxstub0000000001";
		String partnerId = "1900000109";
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String nonce = randomText(32);
		String prepayId = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ md5(str(order, "Orderno") + nonce).substring(0, 18);
		String packageValue = "Sign=WXPay";
		String sign = md5("appid=" + appId + "&noncestr=" + nonce + "&package=" + packageValue + "&partnerid="
				+ partnerId + "&prepayid=" + prepayId + "&timestamp=" + timestamp + "&key=stub-merchant-key").toUpperCase();
		order.put("Prepayid", prepayId);
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("Appid", appId);
		info.put("Partnerid", partnerId);
		info.put("Prepayid", prepayId);
		info.put("Package", packageValue);
		info.put("Noncestr", nonce);
		info.put("Timestamp", timestamp);
		info.put("Sign", sign);
		Map<String, Object> reply = ok();
		reply.put("WeixinPayInfo", info);
		return reply;
	}

	// ------------------------------------------------------------------ images and pages

	private Map<String, Object> uploadImage(Map<String, Object> in) {
		Map<String, Object> user = user(in);
		if (user == null) {
			return fail(NO_USER);
		}
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(str(in, "ImageData"));
		} catch (IllegalArgumentException e) {
			return fail("图片数据有误");
		}
		if (data.length == 0) {
			return fail("图片数据为空");
		}
		String id = "up" + (nextId++);
		images.put(id, data);
		Map<String, Object> reply = ok();
		reply.put("PhotoID", id);
		reply.put("PhotoURL", base + "/print/image/" + id);
		return reply;
	}

	synchronized byte[] image(String id) {
		return images.get(id);
	}

	/** A page of the seed, or a product's page ("product_P1001"); null when none. */
	synchronized String page(String name) {
		if (pages.get(name) != null) {
			return String.valueOf(pages.get(name));
		}
		if (name.startsWith("product_")) {
			Map<String, Object> product = product(name.substring("product_".length()));
			if (product != null) {
				return "<html><head><meta charset=\"utf-8\"><title>" + html(str(product, "ProductName"))
						+ "</title></head><body><h3>" + html(str(product, "ProductName")) + "</h3><img src=\""
						+ html(str(product, "ProductPicture")) + "\"/><p>" + html(str(product, "Category")) + " "
						+ html(str(product, "Material")) + "</p><p>价格：¥" + html(str(product, "Price"))
						+ "（原价 ¥" + html(str(product, "OPrice")) + "）</p></body></html>";
			}
		}
		return null;
	}

	/** Logistics page for kdinfo?no=&com=&oimg=, computed from the order that has this number. */
	synchronized String logisticsPage(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					try {
						params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					} catch (IOException | IllegalArgumentException e) {
						params.put(pair.substring(0, eq), pair.substring(eq + 1));
					}
				}
			}
		}
		String no = params.containsKey("no") ? params.get("no") : "";
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>物流跟踪</title></head><body>");
		Map<String, Object> order = no.length() == 0 ? null : find(orders, "Sendcode", no);
		if (order == null) {
			page.append("<p>暂无物流信息</p>");
		} else {
			page.append("<p>").append(html(str(order, "Sendcompany"))).append(" 运单号：").append(html(no)).append("</p>");
			if (params.containsKey("oimg")) {
				page.append("<img src=\"").append(html(params.get("oimg"))).append("\"/>");
			}
			page.append("<ul>");
			page.append("<li>").append(html(str(order, "Createtime"))).append(" 订单已提交</li>");
			page.append("<li>包裹已由").append(html(str(order, "Sendcompany"))).append("揽收</li>");
			if ("待收货".equals(str(order, "Status"))) {
				page.append("<li>运输中，发往").append(html(str(order, "Cityname"))).append("</li>");
			} else if ("已完成".equals(str(order, "Status"))) {
				page.append("<li>已签收，签收人：").append(html(str(order, "Senduser"))).append("</li>");
			}
			page.append("</ul>");
		}
		return page.append("</body></html>").toString();
	}

	private static String html(String text) {
		return StubServer.escapeXml(text);
	}

	// ------------------------------------------------------------------ helpers

	private static Map<String, Object> find(List<Map<String, Object>> items, String key, String value) {
		if (value == null || value.length() == 0) {
			return null;
		}
		for (Map<String, Object> item : items) {
			if (value.equals(str(item, key))) {
				return item;
			}
		}
		return null;
	}

	/** A value as text: "" for null, integers without ".0", JSON text for maps and lists. */
	static String str(Map<String, Object> map, String key) {
		Object value = map == null ? null : map.get(key);
		if (value == null) {
			return "";
		}
		if (value instanceof Map || value instanceof List) {
			return Json.writeText(value);
		}
		if (value instanceof Double) {
			double d = (Double) value;
			if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				return String.valueOf((long) d);
			}
		}
		return String.valueOf(value);
	}

	/** A request field that holds JSON object text (or an object). */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> object(Map<String, Object> in, String key) {
		Object value = in.get(key);
		if (value instanceof Map) {
			return (Map<String, Object>) value;
		}
		String text = value == null ? "" : String.valueOf(value).trim();
		return text.length() == 0 ? new LinkedHashMap<String, Object>() : Json.parseObject(text);
	}

	/** A request field that holds JSON array text (or an array). */
	@SuppressWarnings("unchecked")
	private static List<Object> array(Map<String, Object> in, String key) {
		Object value = in.get(key);
		if (value instanceof List) {
			return (List<Object>) value;
		}
		String text = value == null ? "" : String.valueOf(value).trim();
		return text.length() == 0 ? new ArrayList<Object>() : Json.parseArray(text);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list2(Object value) {
		return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
	}

	private static int toInt(String text, int otherwise) {
		BigDecimal value = decimalOrNull(text);
		if (value == null) {
			return otherwise;
		}
		try {
			return value.intValueExact();
		} catch (ArithmeticException e) {
			return otherwise;
		}
	}

	private static BigDecimal decimal(String text) {
		BigDecimal value = decimalOrNull(text);
		return value == null ? BigDecimal.ZERO : value;
	}

	private static BigDecimal decimalOrNull(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private String randomText(int length) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < length; i++) {
			builder.append(chars.charAt(random.nextInt(chars.length())));
		}
		return builder.toString();
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
