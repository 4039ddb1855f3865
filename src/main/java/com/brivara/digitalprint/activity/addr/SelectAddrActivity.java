/*
 * Shows the user's saved addresses so one can be picked and handed back to the caller through
 * setResult, as an address JSON string under the key "UserAddr". The list is fetched on every
 * onResume with GetUserAddrListReq, and callFinish passes the returned array to
 * initUserAddrListView. That method ticks the row whose AddrID matches the selectedAddrID extra,
 * or the first row if none matches. Picking a row returns that address, while leaving by the back
 * control returns the first address, or the text "null" when the list is empty. The "管理" text
 * button opens ManageAddrActivity, and the list reloads on return.
 */
package com.brivara.digitalprint.activity.addr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.adapter.SelectAddrAdapter;
import com.brivara.digitalprint.bean.UserAddrBean;
import com.brivara.digitalprint.bean.response.UserAddrListResponseBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddrActivity extends BaseActivity implements
        CallService.CallServiceListener {
    public final static String TAG = SelectAddrActivity.class.getSimpleName();

    private RelativeLayout emptyRelativeLayout;
    private ListView userAddrListView;
    private SelectAddrAdapter selectAddrAdapter;
    /** 用户当前已录入地址列表*/
    private List<UserAddrBean> userAddrBeanList=new ArrayList<UserAddrBean>();

    /**
     * AddrID received from the caller and compared against each row to decide which one starts
     * ticked; the value "null" also makes onCreate open ManageAddrActivity.
     */
    private String selectedAddrID;

    // 获取收货地址列表
    private PPtakeCallService getUserAddrCaller = null;
    private int getUserAddrCallId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_selectaddr);
        setTitle("选择收货地址");
        selectedAddrID = getIntent().getStringExtra("selectedAddrID");
        // When the caller passes "null", the management page is started right away on top of this
        // one, which still finishes building itself; returning triggers onResume and a fresh list.
        if(selectedAddrID.equals("null")){
            Intent intent = new Intent(SelectAddrActivity.this, ManageAddrActivity.class);
            startActivity(intent);
        }
        Log.e(TAG, selectedAddrID+"");
        initSelectAddrActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getUserAddrList();
    }

    @Override
    public void backToParent(View view) {
        backToNewPage();
    }
    
    /** 
    * @函数功能: 返回时带回列表中第一条地址信息
    */
    private void backToNewPage(){
        // The first address is returned, not the ticked one; with an empty list the text "null" is
        // sent under the same key, so the result code is RESULT_OK either way.
        Intent intent = new Intent();
        if(this.userAddrBeanList.size()>0){
            intent.putExtra("UserAddr", userAddrBeanList.get(0).toJSONObject().toString());
        }else{
            intent.putExtra("UserAddr", "null");
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    
    @Override
    public void rightTextBtnClick(View view) {
        // No result is requested from the management page; changes made there show up through the
        // reload in onResume.
        Intent intent = new Intent(SelectAddrActivity.this, ManageAddrActivity.class);
        startActivity(intent);
    }

    // 回收页面时销毁对话框
    protected void onDestroy() {
        dismissProgressDialog();
        // A list request still in flight is cancelled by its stored id before the activity is torn
        // down.
        if (getUserAddrCaller != null) {
            getUserAddrCaller.cancelCallService(getUserAddrCallId);
            getUserAddrCaller = null;
        }

        super.onDestroy();
    }

    private void initSelectAddrActivity() {
        setBackRelativeLayoutVisibility(true);
        setRightTextRelativeLayoutVisibility(true);
        setRightTextContent("管理");

        emptyRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_activitySelectAddr_empty);

        userAddrListView = (ListView) findViewById(R.id.listView_activitySelectAddr);
    }


    /**
     * Sends GetUserAddrListReq for the current UserID; replacing the caller and id on each call
     * means callFinish only acts on the latest request.
     */
    private void getUserAddrList(){
        Log.e(TAG, "getUserAddrList");
        getUserAddrCaller = new PPtakeCallService(SelectAddrActivity.this);
        JSONObject addrObject = new JSONObject();
        try {
            addrObject.put("UserID", Global.userInfo.get("UserID"));
            Log.e("cartObject", addrObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getUserAddrCallId = getUserAddrCaller.callOAService("",
                "GetUserAddrListReq", addrObject);
        showProgressDialog();
    }


    private void initUserAddrListView(JSONArray array) {
        Log.e(TAG, "initUserAddrBeanList");
        userAddrBeanList.clear();
        if (array.length() == 0) {
            emptyRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            emptyRelativeLayout.setVisibility(View.INVISIBLE);
            boolean isSelectExist=false;
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject object = array.getJSONObject(i);
                    UserAddrBean addrBean=new UserAddrBean(object);
                    // getString throws when AddrID is missing, which drops that entry through the
                    // catch. With selectedAddrID "7" and rows 5, 7, 9, only row 7 is ticked; with
                    // "8" nothing matches and row 5 is ticked below.
                    if(selectedAddrID.equals(object.getString("AddrID"))){
                        addrBean.setSelected(true);
                        isSelectExist=true;
                    }else{
                        addrBean.setSelected(false);
                    }
                    userAddrBeanList.add(addrBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("initUserAddrBeanList", e.getMessage());
                }
            }
            // 没有匹配的已选地址时默认选中第一条
            if(!isSelectExist&&userAddrBeanList.size()>0){
                userAddrBeanList.get(0).setSelected(true);
            }
        }

        selectAddrAdapter = new SelectAddrAdapter(this, userAddrBeanList);
        userAddrListView.setAdapter(selectAddrAdapter);
        userAddrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // arg2 is the clicked position and indexes userAddrBeanList because the adapter
                // was built from that list; the chosen address is returned and the page closes.
                UserAddrBean addr=userAddrBeanList.get(arg2);
                Intent intent = new Intent();
                intent.putExtra("UserAddr", addr.toJSONObject().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }


    @Override
    public void callFinish(CallService.CallData callData) {
        dismissProgressDialog();
        // 查询收货地址
        if (getUserAddrCallId == callData.id) {
            // Response code 200 with status 1 leads to a rebuild; any other outcome shows a toast
            // or the server's errorMsg and leaves the previous list on screen.
            getUserAddrCaller = null;
            if (callData.responseCode != 200) { // 请求失败
                showNetErrorToast();
            } else {
                UserAddrListResponseBean addrRsp = new UserAddrListResponseBean(
                        new String(callData.responseBody));
                if (addrRsp.status == 1) {
                    initUserAddrListView(addrRsp.addrList);

                } else {
                    showSingleButtonMessageAlert("提示", addrRsp.errorMsg,
                            "确定");
                }
            }
        }
    }
    
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
