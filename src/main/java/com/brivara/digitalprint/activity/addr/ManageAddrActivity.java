/*
 * Lists the user's saved delivery addresses, lets the user tick addresses to remove, and opens the
 * editor to create or modify one. Each onResume reloads the list from the server through
 * PPtakeCallService, and callFinish routes each reply by comparing its id with the id stored when
 * that request was sent. Deletion sends one DelUserAddrReq per address: ids waiting in
 * delAddrIdList are taken from the front, and each successful reply rebuilds the list from the
 * returned addresses and starts the next request until the queue is empty. The adapter reports row
 * taps back through manageAddrHandler, with the row position in msg.arg1.
 */
package com.brivara.digitalprint.activity.addr;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.adapter.ManagerAddrAdapter;
import com.brivara.digitalprint.bean.UserAddrBean;
import com.brivara.digitalprint.bean.response.DelAddrResponseBean;
import com.brivara.digitalprint.bean.response.UserAddrListResponseBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageAddrActivity extends BaseActivity implements
        CallService.CallServiceListener {
    public final static String TAG = ManageAddrActivity.class.getSimpleName();

    private Button addAddrBtn;
    private Button delAddrBtn;
    private RelativeLayout emptyRelativeLayout;
    private ListView userAddrListView;
    private ManagerAddrAdapter manageAddrAdapter;
    /** 用户当前已录入地址列表*/
    private List<UserAddrBean> userAddrBeanList=new ArrayList<UserAddrBean>();
    /** 将要删除的地址id*/
    private List<String> delAddrIdList=new ArrayList<String>();

    // 获取收货地址列表
    private PPtakeCallService getUserAddrCaller = null;
    /**
     * Id returned by callOAService for the latest list request; callFinish matches replies against
     * it.
     */
    private int getUserAddrCallId = 0;
    // 删除收货地址
    private PPtakeCallService delUserAddrCaller = null;
    /**
     * Id of the latest delete request, matched the same way in callFinish.
     */
    private int delUserAddrCallId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_manageaddr);
        setTitle("管理收货地址");

        intiManageAddrActivity();
    }

    @SuppressLint("HandlerLeak")
    private Handler manageAddrHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ManagerAddrAdapter.MAA_SELECT: // 切换选中状态
                int pos=msg.arg1;
                // Only the in-memory flag is flipped; no request is sent until the delete button
                // is pressed and confirmed.
                boolean select=userAddrBeanList.get(pos).isSelected();
                userAddrBeanList.get(pos).setSelected(!select);
                // Handing the list back and calling notifyDataSetChanged redraws the rows so the
                // tick state matches the flag.
                manageAddrAdapter.setUserAddrBeans(userAddrBeanList);
                manageAddrAdapter.notifyDataSetChanged();                
                break;
            case ManagerAddrAdapter.MAA_ARROW_NEXT: // 编辑地址
                Log.e(TAG, "next "+msg.arg1);
                Intent intent = new Intent(ManageAddrActivity.this, EditAddrActivity.class);
                intent.putExtra("addrType", "modify");
                // The whole address goes to the editor as a JSON string under "content"; any
                // change shows up after returning, because onResume reloads the list.
                intent.putExtra("content", userAddrBeanList.get(msg.arg1).toJSONObject().toString());
                startActivity(intent);
                break;
            }
        }
    };
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clickID = v.getId();
            if(clickID==R.id.button_activityManageAddr_add){
                Intent intent = new Intent(ManageAddrActivity.this, EditAddrActivity.class);
                // The new address appears after returning here, through the reload in onResume.
                intent.putExtra("addrType", "manageCreate");
                startActivity(intent);
            }else if(clickID==R.id.button_activityManageAddr_del){
                // 删除地址
                delAddrIdList.clear();
                // Clearing first drops ids left from an earlier run. Each ticked id is inserted at
                // index 0, so with rows 0 and 2 ticked the queue ends as [id of row 2, id of row
                // 0] and row 2 is deleted first.
                for(int i=0;i<userAddrBeanList.size();i++){
                    if(userAddrBeanList.get(i).isSelected()){
                        delAddrIdList.add(0, userAddrBeanList.get(i).getAddrID());
                    }
                }

                // With nothing ticked the button does nothing; otherwise the user must confirm
                // before any request goes out.
                if(delAddrIdList.size()>0){
                    showDelAddrAlert();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // Reloading on every resume also refreshes the list after coming back from
        // EditAddrActivity.
        getUserAddrList(); // 获取当前已添加地址信息
    }

    @Override
    public void backToParent(View view) {
        finish();
    }

    // 回收页面时销毁对话框
    protected void onDestroy() {
        dismissProgressDialog();
        // Any request still tracked by a non-null caller is cancelled by its stored id before the
        // activity is torn down.
        if (getUserAddrCaller != null) {
            getUserAddrCaller.cancelCallService(getUserAddrCallId);
            getUserAddrCaller = null;
        }

        if (delUserAddrCaller != null) {
            delUserAddrCaller.cancelCallService(delUserAddrCallId);
            delUserAddrCaller = null;
        }
        super.onDestroy();
    }

    private void intiManageAddrActivity() {
        setBackRelativeLayoutVisibility(true);

        addAddrBtn = (Button) findViewById(R.id.button_activityManageAddr_add);
        addAddrBtn.setOnClickListener(clickListener);

        delAddrBtn = (Button) findViewById(R.id.button_activityManageAddr_del);
        delAddrBtn.setOnClickListener(clickListener);

        emptyRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_activityManageAddr_empty);

        userAddrListView = (ListView) findViewById(R.id.listView_activityManageAddr);
    }
    
    /**
     * Reports whether an address id is still queued in delAddrIdList; initUserAddrListView uses it
     * so rows waiting for deletion stay ticked while the chain of delete replies rebuilds the
     * list. An empty queue yields false.
     */
    private boolean getDelState(String id){
        boolean isDel = false;
        if(delAddrIdList.size() != 0){
            for(int i=0;i<delAddrIdList.size();i++){
                if(delAddrIdList.contains(id)){
                    isDel=true;
                    break;
                }
            }
         }
        return isDel;
    }

    /**
     * Sends GetUserAddrListReq with the UserID from Global.userInfo; the progress dialog shown
     * here is dismissed in callFinish. Each call replaces the caller and stored id, so only the
     * latest request is matched.
     */
    private void getUserAddrList(){
        Log.e(TAG, "getUserAddrList");
        showProgressDialog();

        getUserAddrCaller = new PPtakeCallService(ManageAddrActivity.this);
        JSONObject getObject = new JSONObject();
        try {
            getObject.put("UserID", Global.userInfo.get("UserID"));
            Log.e("getObject", getObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getUserAddrCallId = getUserAddrCaller.callOAService("",
                "GetUserAddrListReq", getObject);
    }

    /**
     * Deletes one address per call, the id at the head of delAddrIdList. callFinish removes that
     * head on success and calls back here, so a queue of three ids makes three requests in turn;
     * an empty queue sends nothing and ends the chain.
     */
    private void delUserAddr() {
        if (delAddrIdList.size() != 0) {
            showProgressDialog();
            delUserAddrCaller = new PPtakeCallService(ManageAddrActivity.this);
            JSONObject delObject = new JSONObject();
            try {
                delObject.put("UserID", Global.userInfo.get("UserID"));
                delObject.put("AddrID", delAddrIdList.get(0));
                Log.e("cartObject", delObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            delUserAddrCallId = delUserAddrCaller.callOAService("",
                    "DelUserAddrReq", delObject);
        }
    }

    /**
     * Rebuilds userAddrBeanList from a server array, shows the empty-state layout when the array
     * has no entries, and attaches a fresh adapter. An entry that throws JSONException is logged
     * and left out, so the list can be shorter than the array.
     */
    private void initUserAddrListView(JSONArray array) {
        Log.e(TAG, "initUserAddrBeanList");
        userAddrBeanList.clear();
        if (array.length() == 0) {
            emptyRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            emptyRelativeLayout.setVisibility(View.INVISIBLE);
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject object = array.getJSONObject(i);
                    UserAddrBean addrBean=new UserAddrBean(object);
                    addrBean.setSelected(this.getDelState(addrBean.getAddrID()));
                    userAddrBeanList.add(addrBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("initUserAddrBeanList", e.getMessage());
                }
            }
        }

        manageAddrAdapter = new ManagerAddrAdapter(this, userAddrBeanList,manageAddrHandler);
        userAddrListView.setAdapter(manageAddrAdapter);
    }


    @Override
    public void callFinish(CallService.CallData callData) {
        // The dialog is dismissed before the id checks, whichever request the reply belongs to.
        dismissProgressDialog();
        // 查询已收藏地址
        if (getUserAddrCallId == callData.id) {
            // Only response code 200 counts as a delivered reply; its body is then parsed, and
            // status 1 means success, otherwise the server's errorMsg is shown.
            getUserAddrCaller = null;
            if (callData.responseCode != 200) { // 请求失败
                showNetErrorToast();
            } else {
                UserAddrListResponseBean addrListProduct = new UserAddrListResponseBean(
                        new String(callData.responseBody));
                if (addrListProduct.status == 1) {
                    initUserAddrListView(addrListProduct.addrList);

                } else {
                    showSingleButtonMessageAlert("提示", addrListProduct.errorMsg,
                            "确定");
                }
            }
        }
        // 删除收货地址
        if (delUserAddrCallId == callData.id) {
            delUserAddrCaller = null;
            if (callData.responseCode != 200) { // 请求失败
                showNetErrorToast();
            } else {
                DelAddrResponseBean delProduct = new DelAddrResponseBean(
                        new String(callData.responseBody));
                if (delProduct.status == 1) {
                    // The head id is the one just deleted; removing it before the rebuild keeps
                    // getDelState from re-ticking that row, and the following delUserAddr sends
                    // the next id. A failed reply leaves the remaining ids queued with no further
                    // request.
                    delAddrIdList.remove(0);
                    // The reply's AddrInfo array is used as the new address list, so no separate
                    // list request is made here.
                    initUserAddrListView(delProduct.AddrInfo);
                    this.delUserAddr();
                } else {
                    showSingleButtonMessageAlert("提示", delProduct.errorMsg,
                            "确定");
                }
            }
        }
    }
    
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    /**
     * Only the positive button starts the delete chain; the negative button's handler does
     * nothing, leaving the queue as built.
     */
    private void showDelAddrAlert(){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要删除选中的地址么？");

        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        delUserAddr();
                    }
                });

        builder.setNegativeButton("取消",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
        builder.create().show();
    }
}
