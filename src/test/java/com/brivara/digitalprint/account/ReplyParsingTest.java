/*
 * Sends requests to the test server through PPtakeCallService and builds the stand-alone app's
 * reply beans from each reply body. The tests check which fields the beans fill on success and on
 * refusal. call is the only path to the server: it blocks on the base class's waitFor until the
 * callback has stored the body, so every bean is built from a complete reply. The welcome bean is
 * given a hand-built envelope whose MsgContent holds XML. The second test reads a reply's XML
 * through XMLUtils, then parses the JSON text held inside one element.
 */
package com.brivara.digitalprint.account;

import static org.junit.Assert.assertEquals;

import com.brivara.digitalprint.ServerTestBase;
import com.brivara.digitalprint.bean.response.BaseResponseBean;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.XMLUtils;
import com.brivara.digitalprintpptake.bean.response.LoginResponseBean;
import com.brivara.digitalprintpptake.bean.response.RegisterResponseBean;
import com.brivara.digitalprintpptake.bean.response.WelcomResponseBean;
import com.brivara.digitalprintpptake.bean.response.WxPayResponseBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Job 24: the stand-alone app's reply beans on the server's replies; XMLUtils on a nested list. */
public class ReplyParsingTest extends ServerTestBase {

	/** The body of the server's reply to msgType with the given content. */
	static String call(String msgType, String content) throws Exception {
		// A one-element array lets the lambda store the body, because a lambda may only capture
		// effectively final locals; the slot stays null until the reply arrives.
		String[] body = new String[1];
		new PPtakeCallService(data -> body[0] = new String(data.responseBody, java.nio.charset.StandardCharsets.UTF_8))
				.callOAService("", msgType, new JSONObject(content));
		// callOAService returns before the reply is handled, so the slot is polled until the
		// callback has filled it.
		waitFor(() -> body[0] != null);
		return body[0];
	}

	@Test
	public void standAloneAppBeans() throws Exception {
		LoginResponseBean login = new LoginResponseBean(call("LoginReq", "{UserName:zhangsan,Password:'123456'}"));
		assertEquals(1, login.status);
		assertEquals("u1001", login.userInfo.getString("UserID"));
		assertEquals("zhangsan", login.userInfo.getString("UserName"));
		// Same user with a wrong password: the bean keeps status 0 and the server's message, and
		// userInfo is an empty object rather than null.
		login = new LoginResponseBean(call("LoginReq", "{UserName:zhangsan,Password:'1234'}"));
		assertEquals(0, login.status);
		assertEquals("用户名或密码错误", login.errorMsg);
		assertEquals(0, login.userInfo.length());

		RegisterResponseBean register = new RegisterResponseBean(call("RegisterReq", "{UserName:wangwu,Password:'abcdef'}"));
		assertEquals(1, register.status);
		assertEquals("wangwu", register.userName);
		// Registering the same name a second time is refused, and userName falls back to an empty
		// string.
		register = new RegisterResponseBean(call("RegisterReq", "{UserName:wangwu,Password:'abcdef'}"));
		assertEquals("用户名已存在", register.errorMsg);
		assertEquals("", register.userName);

		WxPayResponseBean pay = new WxPayResponseBean(call("GetWeixinPayReq",
				"{out_trade_no:PO20250115110320,total_fee:'23.00'}"));
		assertEquals(1, pay.status);
		assertEquals("Sign=WXPay", pay.wxInfo.getString("Package"));
		assertEquals(7, pay.wxInfo.length());
		// An order that is not awaiting payment is refused, and wxInfo comes back empty.
		pay = new WxPayResponseBean(call("GetWeixinPayReq", "{out_trade_no:PO20250110150512,total_fee:'1'}"));
		assertEquals("该订单不是待付款状态", pay.errorMsg);
		assertEquals(0, pay.wxInfo.length());

		// the server sends no welcome text: a reply in its wire format
		String xml = "<GetWelcomRsp><Status>1</Status><ErrorMsg></ErrorMsg><WelcomInfo>[{\"Text\":\"早&amp;晚\"}]</WelcomInfo></GetWelcomRsp>";
		// The bean takes the whole envelope, MsgType plus MsgContent. The &amp; inside the XML
		// must come out as a plain & once the element is unescaped and its JSON text parsed.
		WelcomResponseBean welcome = new WelcomResponseBean(new JSONObject().put("MsgType", "GetWelcomRsp")
				.put("MsgContent", xml).toString());
		assertEquals("早&晚", welcome.welcomInfo.getJSONObject(0).getString("Text"));
	}

	@Test
	public void xmlReplyWithNestedList() throws Exception {
		String info = "{ProVID:'1',CityID:'101',CountyID:'10105',AcceptPerson:'李<四>',Mobile:'13700137000',"
				+ "Address:'A&B \"1\"号',PSMode:'快递送货上门'}";
		// The address carries <, >, & and quotes, so the list reply checks that they survive the
		// XML round trip unchanged.
		call("AddUserAddrReq", "{UserID:u1002,AddrInfo:" + info + "}");
		BaseResponseBean reply = new BaseResponseBean(call("GetUserAddrListReq", "{UserID:u1002}"));
		assertEquals("GetUserAddrListRsp", reply.msgType);
		// The XML root element is named after the message type, so the content is looked up under
		// msgType.
		JSONObject content = XMLUtils.ReadXmlString(reply.msgContent).getJSONObject(reply.msgType);
		assertEquals("1", content.getString("Status"));
		assertEquals("", content.getString("ErrorMsg"));
		// AddrList holds JSON text rather than XML children, so it is parsed a second time as a
		// JSONArray.
		JSONArray list = new JSONArray(content.getString("AddrList"));
		assertEquals(1, list.length());
		assertEquals("李<四>", list.getJSONObject(0).getString("AcceptPerson"));
		assertEquals("A&B \"1\"号", list.getJSONObject(0).getString("Address"));
		// Only the first two characters of the province are compared, so any suffix the server
		// adds does not matter.
		assertEquals("北京", list.getJSONObject(0).getString("ProVName").substring(0, 2));
	}
}
