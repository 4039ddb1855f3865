/*
 * Lays out one editable page of a gift product per list row: a local picture, the page's
 * background, and up to four user photo slots. Each of these is placed by scaling the template's
 * x, y, w and h by the edit info's scale. setUserImageIndex numbers every slot of every page in
 * order and maps a "page-slot" key to an index in the user image list. showPageInfo uses that
 * index to choose each slot's bitmap, so it has to run before rows are bound. Tapping a filled
 * slot posts a USER_OPERATION message to the handler with that index, the content area's screen
 * position and the slot's size.
 */
package com.brivara.digitalprint.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.bean.GiftsEditItemInfoBean;
import com.brivara.digitalprint.bean.GiftsTemplatePageBean;
import com.brivara.digitalprint.bean.ImageBean;
import com.brivara.digitalprint.bean.ImageCropInfoBean;
import com.brivara.digitalprint.bean.ImageEditBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.utils.ImageUtils;
import com.brivara.digitalprint.utils.PPtakeLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftsProductEditAdapter extends BaseAdapter {
    public static final String TAG = GiftsProductEditAdapter.class.getSimpleName();
    /**
     * The what code of the message posted to mHandler when a user photo slot is tapped.
     */
    public static final int USER_OPERATION = 20001111;

    protected LayoutInflater mInflater = null;

    /**
     * One title per page, read by position, so it needs at least as many entries as pageBeanList.
     */
    private List<String> titleList = new ArrayList<String>();
    private List<GiftsTemplatePageBean> pageBeanList = new ArrayList<GiftsTemplatePageBean>();
    /**
     * The user images for all slots of all pages in one flat list, in the order setUserImageIndex
     * numbers them.
     */
    private List<ImageBean> userImageBeanList = new ArrayList<ImageBean>();
    /**
     * One flag per page, filled with false by the constructor and set to true each time that
     * page's row is laid out. Its size stays at the page count passed to the constructor.
     */
    private List<Boolean> isResetLayout = new ArrayList<Boolean>();

    /**
     * Key is page index and slot index joined by a dash, for example "2-1" for the second slot of
     * the third page. The value is that slot's position in userImageBeanList.
     */
    private HashMap<String, Integer> indexToUserImageBeanIndex = new HashMap<String, Integer>();

    private Context mContext;
    private Handler mHandler;
    private ListView mListView;
    /**
     * -1 means no row has been recorded yet.
     */
    private int editTextSelection = -1;
    private int pageWidth = 0;
    private GiftsEditItemInfoBean editInfoBean;

    @SuppressLint("SimpleDateFormat")
    public GiftsProductEditAdapter(Context context, List<String> titleList,
        List<GiftsTemplatePageBean> pageBeanList, ListView listView, Handler handler,
        int pageWidth, GiftsEditItemInfoBean editInfoBean) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.titleList = titleList;
        this.pageBeanList = pageBeanList;
        this.mListView = listView;
        this.mHandler = handler;
        this.pageWidth = pageWidth;
        this.editInfoBean = editInfoBean;
        // Only isResetLayout is sized here. The slot map and user image list stay empty until
        // setUserImageIndex runs, and showPageInfo reads both.
        initTemplatePageBean(pageBeanList);
    }

    private void initTemplatePageBean(List<GiftsTemplatePageBean> pageBeanList) {
        for (int j = 0; j < pageBeanList.size(); j++) {
            isResetLayout.add(false);
        }
    }

    /**
     * Walks the pages in order and numbers each slot of each page. For example, pages with 2, 0
     * and 3 slots give 0-0→0, 0-1→1, 2-0→2, 2-1→3 and 2-2→4. userImageList is therefore expected
     * to hold at least as many images as there are slots, in that same order. The map is cleared
     * first, so keys from an earlier page list do not linger.
     */
    public void setUserImageIndex(List<ImageBean> userImageList) {
        this.userImageBeanList = userImageList;
        int userIndex = 0;
        indexToUserImageBeanIndex.clear();
        for (int i = 0; i < pageBeanList.size(); i++) {
            JSONArray jsonArray = pageBeanList.get(i).getUserImgs();
            for (int j = 0; j < jsonArray.length(); j++) {
                String key = i + "-" + j;
                indexToUserImageBeanIndex.put(key, userIndex);
                userIndex++;
            }
        }
    }

    /**
     * Only the list reference changes. The slot map and isResetLayout still describe the pages
     * that were current when they were built.
     */
    public void setPageBeanList(List<GiftsTemplatePageBean> pageBeanList) {
        this.pageBeanList = pageBeanList;
    }

    @Override
    public int getCount() {
        return pageBeanList == null ? 0 : pageBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return pageBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row gets its holder stored in its tag. A recycled row reuses that holder, whose
        // four slot views already carry their click listener.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_giftsproductedit, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every bind lays out the whole row again, so nothing from the page a recycled row showed
        // before remains.
        viewHolder.showPageInfo(position);
        return convertView;
    }

    /**
     * Scales each value and truncates it to an int. right and bottom add the separately scaled
     * size, so x=100, w=250 at scale 0.5 gives left 50 and right 175. If a key is missing, the
     * exception is caught: values already assigned are kept and the rest stay 0.
     */
    private Rect getViewSizeByObject(JSONObject jsonObject, float scale) {
        Rect sizeRect = new Rect();
        try {
            sizeRect.left = (int) (jsonObject.getInt("x") * scale);
            sizeRect.top = (int) (jsonObject.getInt("y") * scale);
            sizeRect.right = sizeRect.left + (int) (jsonObject.getInt("w") * scale);
            sizeRect.bottom = sizeRect.top + (int) (jsonObject.getInt("h") * scale);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sizeRect;
    }

    /**
     * Holds one row's views. There are exactly four slot views, filled by index, so a page's
     * userImgs array may hold at most four entries.
     */
    public class ViewHolder {
        private TextView titleTextView;
        private RelativeLayout contentRelativeLayout, titleRelativeLayout;
        private ImageView backgroundImageView, localImageView;
        private ImageView user1ImageView, user2ImageView, user3ImageView, user4ImageView;
        private List<ImageView> userImageViewList = new ArrayList<ImageView>();
        /**
         * The page this row currently shows, updated on every bind and read by touchListener.
         */
        public int selectPosition;

        private ViewHolder(View convertView) {
            titleTextView = (TextView) convertView
                .findViewById(R.id.textView_adapterGiftsProductEdit_title);
            contentRelativeLayout = (RelativeLayout) convertView
                .findViewById(R.id.relativeLayout_adapterGiftsProductEdit_Content);
            titleRelativeLayout = (RelativeLayout) convertView
                .findViewById(R.id.relativeLayout_adapterGiftsProductEdit_title);
            backgroundImageView = (ImageView) convertView
                .findViewById(R.id.imageView_adapterGiftsProductEdit_background);
            localImageView = (ImageView) convertView
                .findViewById(R.id.imageView_adapterGiftsProductEdit_local);
            user1ImageView = (ImageView) convertView
                .findViewById(R.id.imageView_adapterGiftsProductEdit_user1);
            // setOnClickListener makes a view clickable, so clicking is turned off again until
            // showPageInfo puts a picture or the empty placeholder in the slot.
            user1ImageView.setOnClickListener(viewClickListener);
            user1ImageView.setClickable(false);
            user2ImageView = (ImageView) convertView
                .findViewById(R.id.imageView_adapterGiftsProductEdit_user2);
            user2ImageView.setOnClickListener(viewClickListener);
            user2ImageView.setClickable(false);
            user3ImageView = (ImageView) convertView
                .findViewById(R.id.imageView_adapterGiftsProductEdit_user3);
            user3ImageView.setOnClickListener(viewClickListener);
            user3ImageView.setClickable(false);
            user4ImageView = (ImageView) convertView
                .findViewById(R.id.imageView_adapterGiftsProductEdit_user4);
            user4ImageView.setOnClickListener(viewClickListener);
            user4ImageView.setClickable(false);
            userImageViewList.add(user1ImageView);
            userImageViewList.add(user2ImageView);
            userImageViewList.add(user3ImageView);
            userImageViewList.add(user4ImageView);
        }

        /**
         * Turns a tap on a slot into a USER_OPERATION message. The message carries the slot's user
         * image index, the slot's width and height, the content layout itself, and the content
         * layout's screen position.
         */
        private View.OnClickListener viewClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                // These are the screen coordinates of the whole content area's top-left corner,
                // not of the tapped slot.
                contentRelativeLayout.getLocationOnScreen(location);
                Message msg = new Message();
                ImageEditBean imageEditBean = new ImageEditBean();
                msg.what = USER_OPERATION;
                // The key is set on the slot in showPageInfo, and it has to be present
                // in indexToUserImageBeanIndex.
                String key = (String) v.getTag(R.id.tag_imageeditindex);
                int index = indexToUserImageBeanIndex.get(key);
                imageEditBean.setImageBeanIndex(index);
                imageEditBean.setXLocation(location[0]);
                imageEditBean.setYLocation(location[1]);
                imageEditBean.setEditHeight(v.getHeight());
                imageEditBean.setEditWidth(v.getWidth());
                imageEditBean.setParentView(contentRelativeLayout);
                msg.obj = imageEditBean;
                mHandler.sendMessage(msg);
            }
        };

        private View.OnTouchListener touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (editTextSelection == -1) {
                        editTextSelection = selectPosition;
                    }
                }
                return false;
            }
        };

        /**
         * Runs in this order: position the local and background pictures, hide all four slots,
         * then show, place and fill only as many slots as the page's userImgs array holds.
         */
        private void showPageInfo(final int position) {
            selectPosition = position;
            resetContentViewLayout(position);
            for (int i = 0; i < userImageViewList.size(); i++) {
                userImageViewList.get(i).setVisibility(View.GONE);
            }
            titleTextView.setText(titleList.get(position));
            JSONArray jsonArray = pageBeanList.get(position).getUserImgs();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each slot is sized and placed by margins inside the RelativeLayout, using
                    // the template rectangle at the edit info's scale.
                    Rect rect = getViewSizeByObject(jsonObject, editInfoBean.getScale());
                    final ImageView imageView = userImageViewList.get(i);
                    RelativeLayout.LayoutParams userLayoutParams = (RelativeLayout.LayoutParams) imageView
                        .getLayoutParams();
                    userLayoutParams.width = rect.width();
                    userLayoutParams.height = rect.height();
                    userLayoutParams.leftMargin = rect.left;
                    userLayoutParams.topMargin = rect.top;
                    imageView.setLayoutParams(userLayoutParams);
                    imageView.setVisibility(View.VISIBLE);
                    String key = position + "-" + i;
                    // The slot's position in the flat user image list, looked up by its
                    // "page-slot" key.
                    int index = indexToUserImageBeanIndex.get(key);
                    imageView
                        .setTag(userImageBeanList.get(index).getImageThumbnailPath());
                    imageView.setTag(R.id.tag_imageeditindex, key);
                    // The loading image stays in place, and the slot cannot be tapped, whenever
                    // getUserImage returns null, for example while the picture is not yet
                    // downloaded.
                    imageView.setImageResource(R.drawable.loading);
                    imageView.setClickable(false);
                    // An empty slot shows the placeholder picture and can be tapped, so the user
                    // can fill it without any image being loaded.
                    if (userImageBeanList.get(index).isNullType()) {
                        imageView.setImageResource(R.drawable.diyproduct_null);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setClickable(true);
                    } else {
                        Bitmap userBitmap = getUserImage(userImageBeanList.get(index));
                        if (userBitmap != null) {
                            imageView.setImageBitmap(userBitmap);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setClickable(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        private void resetContentViewLayout(int position) {
            Log.e(TAG, "resetContentViewLayout : " + position);
            // The local picture's rectangle and path come from editInfoBean, not from the page, so
            // every row places and loads the same picture.
            Rect localRect = getViewSizeByObject(editInfoBean.getGLocal(), editInfoBean.getScale());
            RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) localImageView
                .getLayoutParams();
            localLayoutParams.width = localRect.width();
            localLayoutParams.height = localRect.height();
            localLayoutParams.leftMargin = localRect.left;
            localLayoutParams.topMargin = localRect.top;
            localImageView.setLayoutParams(localLayoutParams);
            ImageLoader.getInstance().displayImage(editInfoBean.getPath(), localImageView);
            
            GiftsTemplatePageBean pageBean = pageBeanList.get(position);
            Rect backRect = getViewSizeByObject(pageBean.getBackgroundImg(), editInfoBean.getScale());
            RelativeLayout.LayoutParams backLayoutParams = (RelativeLayout.LayoutParams) backgroundImageView
                .getLayoutParams();
            backLayoutParams.width = backRect.width();
            backLayoutParams.height = backRect.height();
            backLayoutParams.leftMargin = backRect.left;
            backLayoutParams.topMargin = backRect.top;
            backgroundImageView.setLayoutParams(backLayoutParams);
            String backPath = pageBean.getBackgroundImgUrl();
            // Clears the old bitmap so a recycled row does not show the previous page's background
            // while the new one loads.
            backgroundImageView.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(backPath, backgroundImageView);
            Log.e("---backPath--", backPath);

            isResetLayout.set(position, true);
        }

        /**
         * Chooses the slot bitmap by source type. For the PPTAKE type, it decodes the thumbnail
         * path through ImageUtils and shows the fail picture if that yields null. For the other
         * types, it returns null while the image is not yet downloaded, so the loading picture
         * stays. After a failed download it shows the fail picture, and otherwise it decodes the
         * locally stored copy. A decoded picture whose bean is marked edited is passed through
         * getCropUserImage.
         */
        private Bitmap getUserImage(final ImageBean imageBean) {
            Log.e(TAG, "getUserImage");
            Bitmap bitmap = null;
            String imageType = imageBean.getImageType();
            if (imageType.equals(Global.PPTAKE)) {
                String filePath = imageBean.getImageThumbnailPath();
                bitmap = ImageUtils.getWidth600ImageBitmap(filePath);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.diyproduct_fail);
                } else {
                    if (imageBean.isEdit()) {
                        bitmap = getCropUserImage(bitmap, imageBean.getCropBean());
                    }
                }
            } else {
                if (imageBean.isDownload()) {
                    if (imageBean.isDownloadSuccess()) {
                        // Stays empty for any type other than the three named here.
                        String filePath = "";
                        if (imageType.equals(Global.WO_YUN)) {
                            filePath = imageBean.getImageThumbnailPath();
                        } else if (imageType.equals(Global.BAI_DU)) {
                            filePath = imageBean.getImageThumbnailPath();
                        } else if (imageType.equals(Global.NETWORK)) {
                            filePath = imageBean.getImageThumbnailPath();
                        }
                        Log.e(TAG, "--filePath--" + filePath);
                        String localPath = ImageUtils.getImageLocalPath(filePath);
                        Log.e(TAG, "--localPath--" + localPath);
                        bitmap = ImageUtils.getNetworkImageBitmap(localPath);
                        // This runs even when decoding gave null; getCropUserImage then returns
                        // null and the slot keeps its loading picture.
                        if (imageBean.isEdit()) {
                            bitmap = getCropUserImage(bitmap, imageBean.getCropBean());
                        }
                    } else {
                        // 下载失败设置图片为有问题
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.diyproduct_fail);
                    }
                }
            }
            return bitmap;
        }

        /**
         * Rotates the source about its centre, then crops by fractions of the rotated size. For
         * example, 800x600 with left 0.1, top 0.2, width 0.5 and height 0.5 gives a 400x300 crop
         * starting at (80, 120). After a 90 degree turn, the same fractions apply to 600x800. The
         * fractions must keep left plus width, and top plus height, inside the bitmap, or
         * Bitmap.createBitmap throws.
         */
        private Bitmap getCropUserImage(Bitmap source, ImageCropInfoBean cropBean) {
            PPtakeLog.e(TAG, "getCropUserImage");
            PPtakeLog.e(TAG, "cropBean : " + cropBean.toImageCropString());
            Bitmap rotateBitmap = source;
            Bitmap bitmap = null;
            if (rotateBitmap == null) {
                return bitmap;
            }
            // With a zero angle no rotated copy is made, and the crop reads the source directly.
            if (cropBean.getRotateAngle() != 0) {
                Matrix m = new Matrix();
                m.postRotate(cropBean.getRotateAngle(), rotateBitmap.getWidth() / 2,
                    rotateBitmap.getHeight() / 2);
                rotateBitmap = Bitmap.createBitmap(rotateBitmap, 0, 0, rotateBitmap.getWidth(),
                    rotateBitmap.getHeight(), m, true);
            }
            int width = rotateBitmap.getWidth();
            int height = rotateBitmap.getHeight();
            int left = (int) (width * cropBean.getLeft());
            int top = (int) (height * cropBean.getTop());
            int w = (int) (width * cropBean.getWidth());
            int h = (int) (height * cropBean.getHeight());
            PPtakeLog.e(TAG, "source size : " + width + "-" + height);
            PPtakeLog.e(TAG, "size : " + left + "-" + top + "-" + w + "-" + h);
            bitmap = Bitmap.createBitmap(rotateBitmap, left, top, w, h);
            return bitmap;
        }
    }

}
