/*
 * Lets the user create or edit one delivery address: recipient name, mobile number, a
 * province/city/county picked on three wheels, and a street address. The three region lists load
 * one after another from the call service, and each reply arrives in callFinish, which sends it on
 * to the matching init method. Only after the county list is loaded do the wheels open. The
 * addrType intent extra selects the mode: "modify" saves over an existing address, "manageCreate"
 * adds one and closes, and "shoppingCreate" adds one and then opens order confirmation with the
 * cart extras it was given.
 */
package com.brivara.digitalprint.activity.addr;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.activity.order.OrderConfirmActivity;
import com.brivara.digitalprint.bean.CityBean;
import com.brivara.digitalprint.bean.CountyBean;
import com.brivara.digitalprint.bean.ProvinceBean;
import com.brivara.digitalprint.bean.UserAddrBean;
import com.brivara.digitalprint.bean.response.AddAddrResponseBean;
import com.brivara.digitalprint.bean.response.CityResponseBean;
import com.brivara.digitalprint.bean.response.CountyResponseBean;
import com.brivara.digitalprint.bean.response.DelAddrResponseBean;
import com.brivara.digitalprint.bean.response.ProvinceResponseBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.model.wheel.ArrayWheelAdapter;
import com.brivara.digitalprint.model.wheel.OnWheelScrollListener;
import com.brivara.digitalprint.model.wheel.WheelView;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAddrActivity extends BaseActivity implements CallService.CallServiceListener
{
	public static final String TAG = EditAddrActivity.class.getSimpleName();
	
	/**
	 * Views 
	 */
	private EditText nameEditText;
	private EditText mobileEditText;
	private EditText addrEditText;
	
	/**
	 * Each clear button is shown while its field holds text and hidden when the field loses focus,
	 * when the button is pressed, or when the region button is tapped.
	 */
	private Button nameDelBtn;
	private Button mobileDelBtn;
	private Button addrDelBtn;

	
	/**
	 * Shows the chosen region. Its text is set only together with the three selected beans, and
	 * checkUserAddrInfo compares it with the placeholder.
	 */
	private Button ssqBtn;
	private Button otherBtn;
	
	/**
	 * Visible only in modify mode. The region button hides it while the wheels are in use, and
	 * refreshSSQContentView shows it again.
	 */
	private RelativeLayout defaultRelativeLayout;//默认收货地址設置
	private Button defaultBtn;		//設置默認地址

	/**
	 * Kept visible exactly while isWheelShow is false, and invisible while the wheels are open.
	 */
	private View viewWheelTop;
	
	/**
	 * Call services
	 */
	//修改用户收货地址
	private PPtakeCallService editUserAddrCaller=null;
	/**
	 * Each caller stays non-null until callFinish handles its reply or onDestroy cancels it. The
	 * matching id field holds the id of the latest request, and callFinish uses it to tell replies
	 * apart.
	 */
	private int editUserAddrCallId=0;
	
	//添加用户收货地址
	private PPtakeCallService addUserAddrCaller=null;
	private int addUserAddrCallId=0;
	
	//获取省份信息
	private PPtakeCallService getProvinceCaller=null;
	private int getProvinceCallId=0;
	
	//获取城市信息
	private PPtakeCallService getCityCaller=null;
	private int getCityCallId=0;
	
	//获取区县信息
	private PPtakeCallService getCountyCaller=null;
	private int getCountyCallId=0;
	
	/**
	 * True until a full province, city and county load has finished. While it is true, the region
	 * button starts a fresh load from provinces.
	 */
	private boolean isFirstShow=true;
	/**
	 * True while the wheels are open. refreshSSQContentView reads the wheels only in this state.
	 */
	private boolean isWheelShow=false;
	
	//省份列表
	private List<ProvinceBean> provinceBeanList=new ArrayList<ProvinceBean>();
	private String[] provinceName=null;
	private WheelView provWheelView=null;
	private ProvinceBean selectedProvBean=null;
	/**
	 * Row indexes used to restore each wheel when it is reopened. They are reset by the init
	 * methods and updated when scrolling ends.
	 */
	private int selectProvince=0;
	
	//城市列表
	private List<CityBean> cityBeanList=new ArrayList<CityBean>();
	private String[] cityName=null;
	private WheelView cityWheelView=null;
	private CityBean selectedCityBean=null;
	private int selectCity=0;
	
	//区县列表
	private List<CountyBean> countyBeanList=new ArrayList<CountyBean>();
	private String[] countyName=null;
	private WheelView countyWheelView=null;
	private CountyBean selectedCountyBean=null;
	private int selectCounty=0;
	

	/**
	 * The EditText that last gained focus. The region button hides the keyboard and cursor for it.
	 */
	private EditText selectEditText=null;
	
	/**
	 * One of "modify", "manageCreate" or "shoppingCreate". Any other value gets no title and a
	 * save button that does nothing.
	 */
	private String editType="";
	
	private UserAddrBean userAddrBean=null;
	
	//需要生成订单的参数
	private String cartList="";
	private String activityList="";
	private String totalPrice="";
	
	private InputMethodManager inputMethodManager;
	
	
	
	/**
	 * The largest number of characters a wheel row shows before a name is cut and "..." is
	 * appended.
	 */
	private int maxContentLength=0;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_editaddr);
		
		// Each wheel gets a third of the width. For example, a width of 1080 px and a 40 px text
		// size give 360/40 - 2 = 7 characters.
		int wheelViewWidth=this.getWidth()/3;
		int textSize=(int)getResources().getDimension(R.dimen.text_size_36);
		maxContentLength=wheelViewWidth/textSize-2;
		
		intiEditAddrActivity();
		
		editType=this.getIntent().getStringExtra("addrType");
		// Each mode sets the title and the text of the right button, which rightTextBtnClick later
		// acts on.
		if(editType.equals("modify"))
		{
			this.setTitle("修改收货地址");
			this.setRightTextContent("保存");
			defaultRelativeLayout.setVisibility(View.VISIBLE);
			try
			{
				// If the "content" extra fails to parse, userAddrBean stays null and the form
				// opens empty.
				userAddrBean=new UserAddrBean(new JSONObject(this.getIntent().getStringExtra("content")));
				Log.e(TAG,userAddrBean.toJSONObject().toString());
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else if(editType.equals("manageCreate"))
		{
			this.setTitle("新建收货地址");
			this.setRightTextContent("保存");
		}
		else if(editType.equals("shoppingCreate"))
		{
			this.setTitle("新建收货地址");
			this.setRightTextContent("继续");
			
			cartList=this.getIntent().getStringExtra("CartList");
			activityList=this.getIntent().getStringExtra("ActivityList");
			totalPrice=this.getIntent().getStringExtra("TotalPrice");
		}
		
		if(userAddrBean!=null)
		{
			nameEditText.setText(userAddrBean.getAcceptPerson());
			mobileEditText.setText(userAddrBean.getMobile());
			addrEditText.setText(userAddrBean.getAddress());
			// setText above fires the text watcher, which shows the clear buttons. They are hidden
			// again so that none shows before a field is focused.
			nameDelBtn.setVisibility(View.INVISIBLE);
			mobileDelBtn.setVisibility(View.INVISIBLE);
			addrDelBtn.setVisibility(View.INVISIBLE);
			ssqBtn.setText(userAddrBean.getProVName()+" "+userAddrBean.getCityName()+" "+userAddrBean.getCountyName());
			
			// These beans let the init methods preselect the wheel rows whose names match the
			// saved address. They also let the address be saved without opening the wheels.
			selectedProvBean=new ProvinceBean(userAddrBean);
			selectedCityBean=new CityBean(userAddrBean);
			selectedCountyBean=new CountyBean(userAddrBean);
		}
	}

	@Override
	public void rightTextBtnClick(View view)
	{
		// Commits whatever the open wheels show before validating, so the saved region matches
		// what is on screen.
		this.refreshSSQContentView();
		if(editType.equals("modify"))
		{
			this.editUserAddr("0");
		}
		else if(editType.equals("manageCreate")||editType.equals("shoppingCreate"))
		{
			this.addUserAddr();
		}
	}

	@Override
	public void backToParent(View view)
	{
		this.finish();
	}
	
	@Override
	protected void onDestroy()
	{
		// Cancels every request whose caller is still set, so no reply is handled after the
		// activity is gone.
		dismissProgressDialog();
		if(editUserAddrCaller != null)
		{
			editUserAddrCaller.cancelCallService(editUserAddrCallId);
			editUserAddrCaller=null;
		}
		if(addUserAddrCaller != null)
		{
			addUserAddrCaller.cancelCallService(addUserAddrCallId);
			addUserAddrCaller=null;
		}
		if(getProvinceCaller != null)
		{
			getProvinceCaller.cancelCallService(getProvinceCallId);
			getProvinceCaller=null;
		}
		if(getCityCaller != null)
		{
			getCityCaller.cancelCallService(getCityCallId);
			getCityCaller=null;
		}
		if(getCountyCaller != null)
		{
			getCountyCaller.cancelCallService(getCountyCallId);
			getCountyCaller=null;
		}
		super.onDestroy();
	}
	
	/**
	 * 初始化UI控件
	 */
	private void intiEditAddrActivity()
	{
		this.setBackRelativeLayoutVisibility(true);
		this.setRightTextRelativeLayoutVisibility(true);
		
		nameEditText=(EditText)this.findViewById(R.id.editText_activityEditAddr_name);
		nameEditText.setOnFocusChangeListener(focusListener);
		nameEditText.addTextChangedListener(new watcher(nameEditText));
		
		mobileEditText=(EditText)this.findViewById(R.id.editText_activityEditAddr_mobile);
		mobileEditText.setOnFocusChangeListener(focusListener);
		mobileEditText.addTextChangedListener(new watcher(mobileEditText));
		
		addrEditText=(EditText)this.findViewById(R.id.editText_activityEditAddr_addr);
		addrEditText.setOnFocusChangeListener(focusListener);
		addrEditText.addTextChangedListener(new watcher(addrEditText));
		
		// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
		inputMethodManager = (InputMethodManager) this.getSystemService("input_method");//隐藏系统键盘
		
		nameDelBtn=(Button)this.findViewById(R.id.button_activityEditAddr_nameDel);
		nameDelBtn.setOnClickListener(clickListener);
		
		mobileDelBtn=(Button)this.findViewById(R.id.button_activityEditAddr_mobileDel);
		mobileDelBtn.setOnClickListener(clickListener);
		
		addrDelBtn=(Button)this.findViewById(R.id.button_activityEditAddr_addrDel);
		addrDelBtn.setOnClickListener(clickListener);
		
		
		ssqBtn=(Button)this.findViewById(R.id.button_activityEditAddr_ssq);
		ssqBtn.setOnClickListener(clickListener);
		
		otherBtn=(Button)this.findViewById(R.id.button_activityEditAddr_other);
		otherBtn.setOnClickListener(clickListener);
		
		defaultRelativeLayout=(RelativeLayout)this.findViewById(R.id.relativeLayout_activityEditAddr_default);
		defaultBtn=(Button)this.findViewById(R.id.button_activityEditAddr_default);
		defaultBtn.setOnClickListener(clickListener);
		
		viewWheelTop=this.findViewById(R.id.view_activityEditAddr);
		
		provWheelView=(WheelView)this.findViewById(R.id.wheelView_activityEditAddr_province);
		provWheelView.setVisibleItems(7);
		provWheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel)
			{
				Log.e("ScrollingListener", "onScrollingStarted");
			}
			@Override
			public void onScrollingFinished(WheelView wheel)
			{
				Log.e("ScrollingListener", "onScrollingFinished");
				Log.e("provWheelView",""+provWheelView.getCurrentItem());
				Log.e("provWheelView",provinceBeanList.get(provWheelView.getCurrentItem()).toProString());

				// When a province scroll ends, the city list and then the county list are reloaded
				// for the new province.
				selectProvince=provWheelView.getCurrentItem();
				getCity();
			}
		});
		
		cityWheelView=(WheelView)this.findViewById(R.id.wheelView_activityEditAddr_city);
		cityWheelView.setVisibleItems(7);
		cityWheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel)
			{
				
			}
			@Override
			public void onScrollingFinished(WheelView wheel)
			{
				// A new city reloads only the counties. A new county triggers no request.
				selectCity=cityWheelView.getCurrentItem();
				getCounty();
			}
		});
		
		countyWheelView=(WheelView)this.findViewById(R.id.wheelView_activityEditAddr_county);
		countyWheelView.setVisibleItems(7);
		countyWheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel)
			{
				
			}
			@Override
			public void onScrollingFinished(WheelView wheel)
			{
				selectCounty=countyWheelView.getCurrentItem();
			}
		});
		
	}
	
	/**
	 * 获取省份信息
	 */
	private void getProvince()
	{
		// Starts the province, city and county chain with an empty request body. The progress
		// dialog stays up until callFinish dismisses it.
		getProvinceCaller=new PPtakeCallService(this);
		
		JSONObject proviObject=new JSONObject();
		
		getProvinceCallId=getProvinceCaller.callOAService("", "GetProvinceReq", proviObject);
		
		showProgressDialog();
	}
	
	private void initProvinceWheelView(JSONArray array)
	{
		Log.e(TAG,"initProvinceWheelView");
		// With no provinces the wheels stay closed, and isFirstShow is set back so the next tap
		// asks again.
		if(array.length()==0)
		{
			viewWheelTop.setVisibility(View.VISIBLE);
			isWheelShow=false;
			isFirstShow=true;
			return;
		}
		provinceBeanList.clear();
		provinceName=new String[array.length()];
		// Defaults to the first row when no saved province name matches. If names repeat, the last
		// match wins.
		selectProvince=0;
		
		ProvinceBean proviBean;
		for(int i=0; i<array.length(); i++)
		{
			try
			{
				JSONObject object=array.getJSONObject(i);
				
				proviBean=new ProvinceBean();
				proviBean.setProCode(object.getString("ProCode"));
				proviBean.setProVName(object.getString("ProvName"));
				proviBean.setProVID(object.getString("ProvID"));
				provinceBeanList.add(proviBean);
				
				String name=object.getString("ProvName");
				// The full name is kept in the bean, and only the wheel label is shortened. With a
				// limit of 7, a 9-character name shows its first 7 characters plus "...".
				if(name.length()>maxContentLength)
				{
					provinceName[i]=name.substring(0, maxContentLength)+"...";
				}
				else
				{
					provinceName[i]=name;
				}
				if(selectedProvBean!=null)
				{
					if(selectedProvBean.getProVName().equals(proviBean.getProVName()))
					{
						selectProvince=i;
					}
				}
				
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		Log.e("setCurrentItem",""+selectProvince);
		provWheelView.setAdapter(new ArrayWheelAdapter(provinceName));
		provWheelView.setCurrentItem(selectProvince);
		
		// The wheel is already positioned, so getCity asks for the cities of the preselected
		// province.
		getCity();
	}
	
	/**
	 * 获取城市信息
	 */
	private void getCity()
	{
		Log.e("getCity",""+provinceBeanList.size());
		getCityCaller=new PPtakeCallService(this);
		
		JSONObject cityObject=new JSONObject();
		try
		{
			// Reads the province under the wheel rather than selectProvince. This needs a
			// non-empty province list, which initProvinceWheelView ensures before it calls here.
			cityObject.put("ProvID", provinceBeanList.get(provWheelView.getCurrentItem()).getProVID());
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		
		getCityCallId=getCityCaller.callOAService("", "GetCityReq", cityObject);
		
		showProgressDialog();
	}
	
	private void initCityWheelView(JSONArray array)
	{
		Log.e(TAG,"initCityWheelView");
		// Unlike provinces, an empty city list is accepted. It leaves an empty wheel, and
		// getCounty then opens the wheels without a request.
		cityBeanList.clear();
		cityName=new String[array.length()];
		selectCity=0;
		
		CityBean cityBean;
		for(int i=0; i<array.length(); i++)
		{
			try
			{
				JSONObject object=array.getJSONObject(i);
				
				cityBean=new CityBean();
				cityBean.setProVID(object.getString("ProvID"));
				cityBean.setCityCode(object.getString("CityCode"));
				cityBean.setCityID(object.getString("CityID"));
				cityBean.setCityName(object.getString("CityName"));
				cityBeanList.add(cityBean);
				
				String name=object.getString("CityName");
				if(name.length()>maxContentLength)
				{
					cityName[i]=name.substring(0, maxContentLength)+"...";
				}
				else
				{
					cityName[i]=name;
				}
				if(selectedCityBean!=null)
				{
					if(selectedCityBean.getCityName().equals(cityBean.getCityName()))
					{
						selectCity=i;
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		cityWheelView.setAdapter(new ArrayWheelAdapter(cityName));
		cityWheelView.setCurrentItem(selectCity);
		
		// Continues the chain with the counties of the city now under the city wheel.
		getCounty();
	}
	
	/**
	 * 获取区县信息
	 */
	private void getCounty()
	{
		// A province without cities has no counties either: the county wheel is emptied and the
		// wheels open without a request.
		if(cityBeanList.isEmpty())
		{
			initCountyWheelView(new JSONArray());
			return;
		}
		getCountyCaller=new PPtakeCallService(this);
		
		JSONObject cityObject=new JSONObject();
		try
		{
			cityObject.put("CityID", cityBeanList.get(cityWheelView.getCurrentItem()).getCityID());
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		getCountyCallId=getCountyCaller.callOAService("", "GetCountyReq", cityObject);
		
		showProgressDialog();
	}
	
	private void initCountyWheelView(JSONArray array)
	{
		Log.e(TAG,"initCountyWheelView");
		countyBeanList.clear();
		countyName=new String[array.length()];
		selectCounty=0;
		
		CountyBean counyBean;
		for(int i=0; i<array.length(); i++)
		{
			try
			{
				JSONObject object=array.getJSONObject(i);
				
				counyBean=new CountyBean();
				counyBean.setCityID(object.getString("CityID"));
				counyBean.setCountyCode(object.getString("CountyCode"));
				counyBean.setCountyID(object.getString("CountyID"));
				counyBean.setCountyName(object.getString("CountyName"));
				countyBeanList.add(counyBean);
				
				String name=object.getString("CountyName");
				if(name.length()>maxContentLength)
				{
					countyName[i]=name.substring(0, maxContentLength)+"...";
				}
				else
				{
					countyName[i]=name;
				}
				if(selectedCountyBean!=null)
				{
					if(selectedCountyBean.getCountyName().equals(counyBean.getCountyName()))
					{
						selectCounty=i;
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		countyWheelView.setAdapter(new ArrayWheelAdapter(countyName));
		countyWheelView.setCurrentItem(selectCounty);
		
		// End of the load chain: the wheels open, and later taps reuse the cached name arrays
		// instead of loading again.
		viewWheelTop.setVisibility(View.INVISIBLE);
		isWheelShow=true;
		isFirstShow=false;
	}
	
	/**
	 * 编辑收货地址接口-修改用户地址
	 * @param isDefault
	 */
	private void editUserAddr(String isDefault)
	{
		// Nothing is sent when validation fails. checkUserAddrInfo has already shown the reason.
		if(checkUserAddrInfo())
		{
			editUserAddrCaller=new PPtakeCallService(this);
			
			JSONObject editObject=new JSONObject();
			try
			{
				// The region is sent as ids taken from the selected beans. Those beans come from
				// the saved address or from the last wheel commit.
				editObject.put("UserID", Global.userInfo.get("UserID"));
				
				JSONObject object=new JSONObject();
				object.put("ProVID", selectedProvBean.getProVID());
				object.put("CityID", selectedCityBean.getCityID());
				object.put("CountyID", selectedCountyBean.getCountyID());
				object.put("Address", addrEditText.getText().toString());
				object.put("Mobile", mobileEditText.getText().toString());
				object.put("AcceptPerson", nameEditText.getText().toString());
				object.put("PSMode", "快递送货上门");
				object.put("IsDefault", isDefault);
				
				// AddrInfo is sent as a JSON string nested inside the request, not as an object.
				editObject.put("AddrInfo", object.toString());
				// The id of the address being changed. It exists only in modify mode, where
				// userAddrBean was parsed.
				editObject.put("AddrID", userAddrBean.getAddrID());
				
				Log.e("cartObject",editObject.toString());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			// isDefault is "0" for the right-button save and "1" for the default-address button.
			editUserAddrCallId=editUserAddrCaller.callOAService("", "EditUserAddrReq", editObject);
			
			showProgressDialog();
		}
	}
	
	/**
	 * 添加用户地址接口
	 */
	private void addUserAddr()
	{
		if(checkUserAddrInfo())
		{
			addUserAddrCaller=new PPtakeCallService(this);
			
			JSONObject addrObject=new JSONObject();
			try
			{
				addrObject.put("UserID", Global.userInfo.get("UserID"));

				JSONObject object=new JSONObject();
				object.put("ProVID", selectedProvBean.getProVID());
				object.put("CityID", selectedCityBean.getCityID());
				object.put("CountyID", selectedCountyBean.getCountyID());
				object.put("Address", addrEditText.getText().toString());
				object.put("Mobile", mobileEditText.getText().toString());
				object.put("AcceptPerson", nameEditText.getText().toString());
				object.put("PSMode", "快递送货上门");
				// A new address is never created as the default.
				object.put("IsDefault", "0");
				addrObject.put("AddrInfo", object.toString());
				Log.e("cartObject",addrObject.toString());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			addUserAddrCallId=addUserAddrCaller.callOAService("", "AddUserAddrReq", addrObject);
			
			showProgressDialog();
		}
	}
	
	@Override
	public void callFinish(CallService.CallData callData)
	{
		dismissProgressDialog();
		// Clears the progress dialog first, then matches the reply to a request by its call id. A
		// failure at any point in the region chain stops the chain, leaving the wheels closed and
		// isFirstShow true, so the next tap starts again from provinces.
		if(getProvinceCallId == callData.id)
		{
			// A null caller marks the request as finished, so onDestroy no longer cancels it.
			getProvinceCaller=null;
			if(callData.responseCode == 200)
			{
				ProvinceResponseBean provinceProduct = new ProvinceResponseBean(new String(callData.responseBody));
				if(provinceProduct.status == 1)
				{
					this.initProvinceWheelView(provinceProduct.ProvinceInfoList);
				}
				else
				{
					this.showSingleButtonMessageAlert("提示",	provinceProduct.errorMsg,	"确定");
				}
			}
			else
			{
				this.showNetErrorToast();
			}
		}
		else if(getCityCallId == callData.id)
		{
			getCityCaller=null;
			if(callData.responseCode == 200)
			{
				CityResponseBean cityProduct = new CityResponseBean(new String(callData.responseBody));
				if(cityProduct.status == 1)
				{
					this.initCityWheelView(cityProduct.CityInfoList);
				}
				else
				{
					this.showSingleButtonMessageAlert("提示",	cityProduct.errorMsg,	"确定");
				}
			}
			else
			{
				this.showNetErrorToast();
			}
		}
		else if(getCountyCallId == callData.id)
		{
			getCountyCaller=null;
			if(callData.responseCode == 200)
			{
				CountyResponseBean countyProduct = new CountyResponseBean(new String(callData.responseBody));
				if(countyProduct.status == 1)
				{
					this.initCountyWheelView(countyProduct.CountyInfoList);
				}
				else
				{
					this.showSingleButtonMessageAlert("提示",	countyProduct.errorMsg,	"确定");
				}
			}
			else
			{
				this.showNetErrorToast();
			}
		}
		else if(addUserAddrCallId == callData.id)
		{
			addUserAddrCaller=null;
			if(callData.responseCode == 200)
			{
				AddAddrResponseBean addrProduct = new AddAddrResponseBean(new String(callData.responseBody));
				if(addrProduct.status == 1)
				{
					// "manageCreate" just closes. "shoppingCreate" moves on to order confirmation.
					if(editType.equals("manageCreate"))
					{
						this.finish();
					}
					else if(editType.equals("shoppingCreate"))
					{
						// Builds the address from the server's reply so the next screen gets it as
						// saved, then passes the cart parameters on and finishes.
						UserAddrBean userBean=new UserAddrBean(addrProduct.AddrInfo);
						
						Intent orderConfirm=new Intent(this, OrderConfirmActivity.class);
						orderConfirm.putExtra("UserInfo", userBean.toJSONObject().toString());//收货地址信息
						orderConfirm.putExtra("CartList", cartList);
						orderConfirm.putExtra("ActivityList", activityList);
						orderConfirm.putExtra("TotalPrice", totalPrice);						
						startActivity(orderConfirm);
						
						this.finish();
					}
				}
				else
				{
					this.showSingleButtonMessageAlert("提示",	addrProduct.errorMsg,	"确定");
				}
			}
			else
			{
				this.showNetErrorToast();
			}
		}
		else if(editUserAddrCallId == callData.id)
		{
			editUserAddrCaller=null;
			if(callData.responseCode == 200)
			{
				// Success closes the screen. Otherwise the server's errorMsg is shown.
				DelAddrResponseBean addrProduct = new DelAddrResponseBean(new String(callData.responseBody));
				if(addrProduct.status == 1)
				{
					this.finish();
				}
				else
				{
					this.showSingleButtonMessageAlert("提示",	addrProduct.errorMsg,	"确定");
				}
			}
			else
			{
				this.showNetErrorToast();
			}
		}
	}
	
	private View.OnClickListener clickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int clickID=v.getId();
			if(clickID==R.id.button_activityEditAddr_ssq)
			{
				// Before the wheels open, the focused field loses its cursor, clear button and
				// keyboard so they cannot cover the wheels.
				if(selectEditText!=null)
				{
					selectEditText.setCursorVisible(false);
					int selectEditTextID=selectEditText.getId();
					if(selectEditTextID==R.id.editText_activityEditAddr_name)
					{
						nameDelBtn.setVisibility(View.INVISIBLE);
					}
					else if(selectEditTextID==R.id.editText_activityEditAddr_mobile)
					{
						mobileDelBtn.setVisibility(View.INVISIBLE);
					}
					else if(selectEditTextID==R.id.editText_activityEditAddr_addr)
					{
						addrDelBtn.setVisibility(View.INVISIBLE);
					}
					
					inputMethodManager.hideSoftInputFromWindow(selectEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				defaultRelativeLayout.setVisibility(View.GONE);
				// The first use, or a retry after a failed load, runs the whole load chain.
				// Otherwise the cached arrays and saved indexes are put back without a request. If
				// the wheels are already open, nothing happens.
				if(isFirstShow)
				{
					getProvince();
				}
				else if(!isWheelShow)
				{
					provWheelView.setAdapter(new ArrayWheelAdapter(provinceName));
					provWheelView.setCurrentItem(selectProvince);
					
					cityWheelView.setAdapter(new ArrayWheelAdapter(cityName));
					cityWheelView.setCurrentItem(selectCity);
					
					countyWheelView.setAdapter(new ArrayWheelAdapter(countyName));
					countyWheelView.setCurrentItem(selectCounty);
					
					viewWheelTop.setVisibility(View.INVISIBLE);
					isWheelShow=true;
				}
			}
			else if(clickID==R.id.button_activityEditAddr_other)
			{
				// Closes the wheels and commits their rows to the region button.
				refreshSSQContentView();
			}
			else if(clickID==R.id.button_activityEditAddr_nameDel)
			{
				nameEditText.setText("");
				nameDelBtn.setVisibility(View.INVISIBLE);
			}
			else if(clickID==R.id.button_activityEditAddr_mobileDel)
			{
				mobileEditText.setText("");
				mobileDelBtn.setVisibility(View.INVISIBLE);
			}
			else if(clickID==R.id.button_activityEditAddr_addrDel)
			{
				addrEditText.setText("");
				addrDelBtn.setVisibility(View.INVISIBLE);
			}
			else if(clickID==R.id.button_activityEditAddr_default)
			{
				// Saves the current form with IsDefault "1". This button's row is visible only in
				// modify mode.
				editUserAddr("1");
			}
		}
	};
	
	
	private View.OnFocusChangeListener focusListener=new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			// Any focus change in a text field first commits and closes the wheels.
			refreshSSQContentView();
			
			int clickID=v.getId();
			if(clickID==R.id.editText_activityEditAddr_name)
			{
				if(hasFocus)
				{
					if(nameEditText.getText().toString().length()>0)
					{
						nameDelBtn.setVisibility(View.VISIBLE);
					}
					else
					{
						nameDelBtn.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					nameDelBtn.setVisibility(View.INVISIBLE);
				}
			}
			else if(clickID==R.id.editText_activityEditAddr_mobile)
			{
				if(hasFocus)
				{
					if(mobileEditText.getText().toString().length()>0)
					{
						mobileDelBtn.setVisibility(View.VISIBLE);
					}
					else
					{
						mobileDelBtn.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					mobileDelBtn.setVisibility(View.INVISIBLE);
				}
			}
			else if(clickID==R.id.editText_activityEditAddr_addr)
			{
				if(hasFocus)
				{
					if(addrEditText.getText().toString().length()>0)
					{
						addrDelBtn.setVisibility(View.VISIBLE);
					}
					else
					{
						addrDelBtn.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					addrDelBtn.setVisibility(View.INVISIBLE);
				}
			}

			if(hasFocus&&clickID != R.id.button_activityEditAddr_ssq)
			{
				// The cast holds because this listener is attached only to the three EditTexts.
				selectEditText=(EditText)v;
				selectEditText.setCursorVisible(true);
			}
		}
	};
	/**
	 * Shows the clear button of its own field as soon as the text becomes non-empty. It matches
	 * the field by reference.
	 */
	public class watcher implements TextWatcher {
		
		private EditText editText=null;
		
		public watcher(EditText editText) {
			this.editText=editText;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s.toString().length()>0)
			{
				if(editText==nameEditText)
				{
					nameDelBtn.setVisibility(View.VISIBLE);
				}
				else if(editText==mobileEditText)
				{
					mobileDelBtn.setVisibility(View.VISIBLE);
				}
				else if(editText==addrEditText)
				{
					addrDelBtn.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void refreshSSQContentView()
	{
		// Reads the current row of all three wheels into the selected beans, shows them on the
		// region button and closes the wheels. When the wheels are not open, the selection is left
		// as it is. An empty city or county wheel gives a blank city or county.
		if(isWheelShow)
		{
			selectedProvBean=provinceBeanList.get(provWheelView.getCurrentItem());
			selectedCityBean=cityBeanList.isEmpty()?new CityBean():cityBeanList.get(cityWheelView.getCurrentItem());
			selectedCountyBean=countyBeanList.isEmpty()?new CountyBean():countyBeanList.get(countyWheelView.getCurrentItem());
			ssqBtn.setText(selectedProvBean.getProVName()+" "+selectedCityBean.getCityName()+" "+selectedCountyBean.getCountyName());
			viewWheelTop.setVisibility(View.VISIBLE);
			isWheelShow=false;
		}
		// Shows the default-address row again, in modify mode, after the region button hid it.
		if(editType.equals("modify"))
		{
			defaultRelativeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private boolean checkUserAddrInfo()
	{
		// The checks run in a fixed order, and only the first failing one is reported. The result
		// is true only when all of them pass.
		boolean flag=false;
		
		if(nameEditText.getText().toString().equals(""))
		{
			this.showSingleButtonMessageAlert("提示",	"收件人姓名不能为空。",	"确定");
		}
		else if(mobileEditText.getText().toString().equals(""))
		{
			this.showSingleButtonMessageAlert("提示",	"收件人电话号码不能为空。",	"确定");
		}
		else if(!StringUtils.isMobileLengthValidate(mobileEditText.getText().toString()))
		{
			this.showSingleButtonMessageAlert("提示",	"收件人电话号码长度为11位。",	"确定");
		}
		else if(!StringUtils.isMobileCorrect(mobileEditText.getText().toString()))
		{
			this.showSingleButtonMessageAlert("提示",	"请填写正确的手机号码",	"确定");
		}
		else if(ssqBtn.getText().toString().equals("省、市、区"))
		{
			this.showSingleButtonMessageAlert("提示",	"收件人省份不能为空。",	"确定");
		}
		else if(addrEditText.getText().toString().equals(""))
		{
			this.showSingleButtonMessageAlert("提示",	"收件人详细地址不能为空。",	"确定");
		}
		else
		{
			flag=true;
		}
		
		return flag;
	}
}
