/*
 * Runs a sign-in screen that shows the user's position on a Baidu map, lets them add a note and an
 * optional photo, and submits the sign-in to a web service. A LocationClient delivers a fix about
 * every 10 seconds. Each fix with an address refreshes the time and address views and queues a
 * count on a single-thread executor. That count fetches the user's sign-ins over HTTP and keeps
 * those from the current month at the exact address shown. It hands the result to the UI thread
 * through a Handler. The address and time text views serve as shared state: the location callback
 * writes them, while the save call and the count read them.
 */
package com.crm.baidumap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.crm.activity.SignInListActivity;
import com.crm.activity.base.BaseActivity;
import com.crm.custom.dialog.BottomMenu;
import com.crm.custom.dialog.WaitDialog;
import com.crm.custom.view.PortraitView;
import com.crm.filter.UserInputFilter;
import com.crm.json.JSONArray;
import com.crm.json.JSONException;
import com.crm.json.JSONObject;
import com.crm.utils.HttpService;
import com.crm.utils.ImageCompress;
import com.crm.utils.ImageUtil;
import com.crm.utils.LocalPath;
import com.crm.utils.PermissionUtil;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.TextUtil;
import com.crm.utils.WebService;
import com.torsadex.crm.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SignInActivity extends BaseActivity {
    /**
     * True until the first location fix arrives, so only that fix recentres the map and later
     * fixes leave the user's panning alone.
     */
    private boolean isFirstIn = true;
    /**
     * Handler message codes: MSG_LIST carries the formatted monthly count and MSG_BITMAP carries
     * the portrait bitmap.
     */
    private static final int MSG_LIST = 119;
    private static final int MSG_BITMAP = 220;

    private View titleLeftButton;
    private TextView titleText;
    private TextView titleRightButton;
    private TextView signInUserName;
    private TextView signInTime;
    private TextView signInTimes;
    private TextView hiddenSignInTime;
    private TextView signInLocation;
    private TextView signInLonLat;
    private TextView mapLocationAddress;
    private TextView mapLocationStreet;
    private TextView signInAddressChange;
    private ImageView imageCamera;
    private Button signInSubmit;
    private EditText editText;
    /**
     * Camera output file path, set before the camera starts and read in onActivityResult; it is
     * also saved and restored across recreation.
     */
    private String capturePath;
    private String permissionInfo;

    private LocationClient mLocationClient;

    /**
     * Compressed text form of the attached photo, sent as attachmentId; it stays empty until a
     * photo is picked.
     */
    private String imgFileTxt = "";

    /**
     * Five default faces; the index from TextUtil.randomDefaultFaceIndex must lie in 0..4 or the
     * lookup throws.
     */
    private static final int[] txArray = { R.drawable.sign_default_face1,
            R.drawable.sign_default_face2, R.drawable.sign_default_face3,
            R.drawable.sign_default_face4, R.drawable.sign_default_face5 };

    private MapView bMapView = null;

    private BaiduMap mBaiduMap;

    private PortraitView portraitImage;
    private Context context;

    private BottomMenu bottomMenu;

    /**
     * Request codes that let onActivityResult tell a camera capture from a gallery pick.
     */
    private static final int REQUESTCODE_FROM_CAMERA = 1;
    private static final int REQUESTCODE_FROM_PHOTO = 2;

    private WaitDialog waitDialog;

    private final int SDK_PERMISSION_REQUEST = 127;

    /**
     * Holds the last portrait loaded by the runnable; when a later run skips loading, the earlier
     * bitmap (or null) is posted again.
     */
    Bitmap bitmap;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LIST:
                    // The count label is made clickable only once a count has arrived, which is
                    // why initOnclick does not register it.
                    CharSequence signInTxt = (CharSequence) msg.obj;
                    signInTimes.setText(signInTxt);
                    signInTimes.setOnClickListener(clickListener);
                    break;
                case MSG_BITMAP:
                    // A null bitmap means no portrait was loaded, and the label portrait set in
                    // initView stays.
                    Bitmap portrait = (Bitmap) msg.obj;
                    if (portrait != null) {
                        portraitImage.showImagePortrait(portrait, 19F);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏

        // The Baidu SDK must be initialised before setContentView inflates the layout that
        // contains the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.signin_edit);
        // Restores the camera file path in case the activity was recreated while the camera app
        // was in front.
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString("capturePath");
        }
        // The order matters: initLocation and initOnclick use views found in initView. Any
        // exception is only logged, and the steps after the failing one are skipped.
        try {
            initView();
            initLocation();
            initOnclick();
        } catch (Exception e) {
            Log.e("TVG", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Binds the views, shows a letter portrait with a random default face, applies the input
     * filter to the note, sets the titles and prepares the map.
     */
    private void initView() {
        context = this;

        portraitImage = (PortraitView) findViewById(R.id.portraitEdit);

        String name = PreferencesUtil.getString(context, "userName", "");
        portraitImage.showLabelPortrait(TextUtil.getNameLabel(name),
                txArray[TextUtil.randomDefaultFaceIndex()], 12f);

        signInUserName = (TextView) findViewById(R.id.userName);
        signInUserName.setText(name);// 替换为当前用户名
        signInTime = (TextView) findViewById(R.id.signInTime);// 替换为当前时间
        hiddenSignInTime = (TextView) findViewById(R.id.hiddenSignInTime);
        signInLocation = (TextView) findViewById(R.id.signInLocation);
        mapLocationAddress = (TextView) findViewById(R.id.mapLocationAddress);
        mapLocationStreet = (TextView) findViewById(R.id.mapLocationStreet);
        signInAddressChange = (TextView) findViewById(R.id.signInAddressChange);
        signInSubmit = (Button) findViewById(R.id.signInSubmit);
        signInTimes = (TextView) findViewById(R.id.signInTimes);
        signInLonLat = (TextView) findViewById(R.id.hiddenLonLat);

        editText = (EditText) findViewById(R.id.contentSignIn);
        editText.setFilters(new InputFilter[] { new UserInputFilter() });

        imageCamera = (ImageView) findViewById(R.id.imageCamera);

        titleText = (TextView) findViewById(R.id.title_bar_title);
        titleRightButton = (TextView) findViewById(R.id.title_bar_right_button);
        titleLeftButton = findViewById(R.id.title_bar_left_button);

        titleText.setText("签到");
        titleRightButton.setText("统计");

        bMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = bMapView.getMap();// 获取地图控制器
        // Zoom level 15 is set once here; later fixes only move the centre and never change the
        // zoom.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
        mBaiduMap.setMapStatus(msu);// 缩放地图

        // Hides the zoom controls and every ImageView child directly under the map view, which
        // removes the built-in overlay images.
        int count = bMapView.getChildCount();
        bMapView.showZoomControls(false);// 隐藏放大缩小按钮
        for (int i = 0; i < count; i++) {
            View child = bMapView.getChildAt(i);
            if (child instanceof ZoomControls || child instanceof ImageView) {
                child.setVisibility(View.GONE);// 隐藏地图上的缩放控件和图片
            }
        }
    }

    /**
     * Shared by every clickable view and dispatched by view id; ids with no case reach the default
     * branch and do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressLint("ShowToast")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_bar_left_button:
                    onBackPressed();
                    break;

                case R.id.title_bar_right_button:
                    Intent intent = new Intent(SignInActivity.this,
                            SignInListActivity.class);
                    startActivity(intent);
                    // Finishing here means that backing out of the list does not return to this
                    // screen.
                    finish();
                    break;
                case R.id.signInTimes:
                    intent = new Intent(SignInActivity.this,
                            SignInListActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.imageCamera:
                    showNewsPictureSelect();
                    break;
                case R.id.signInSubmit:
                    // A fix without an address clears the street text, so an empty street blocks
                    // the save until a fix with an address arrives.
                    if (mapLocationStreet.getText().equals("")) {
                        Toast.makeText(SignInActivity.this,
                                "获取当前位置失败，请检查您的网络是否正常！", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        SaveUserAsyncTask saveUserAsyncTask = new SaveUserAsyncTask();
                        saveUserAsyncTask.execute();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The count label is not registered here; the handler attaches the listener when the first
     * count is shown.
     */
    private void initOnclick() {
        titleLeftButton.setOnClickListener(clickListener);
        titleRightButton.setOnClickListener(clickListener);
        signInAddressChange.setOnClickListener(clickListener);
        imageCamera.setOnClickListener(clickListener);
        signInSubmit.setOnClickListener(clickListener);
    }

    // 初始化定位相关
    private void initLocation() {
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(bdLocationListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
        option.setCoorType("bd09ll");// 设置返回的定位结果坐标系为bd09ll
        option.setIsNeedAddress(true);// 需要地址信息
        option.setOpenGps(true);// 使用gps
        option.setScanSpan(10000);// 每10秒发起一次定位请求
        mLocationClient.setLocOption(option);
    }

    // 获取当前时间
    @SuppressLint("SimpleDateFormat")
    public void setTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        java.util.Date date = new java.util.Date();
        String nowdate = sdf.format(date);
        String nowTime = sdfTime.format(date);
        signInTime.setText(nowTime);
        hiddenSignInTime.setText(nowdate);
    }

    // 保存数据
    private int saveSignIn() {
        // Starts at 2 so that any exception while building or sending the request is reported as a
        // data error.
        int status = 2;
        try {
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            // A missing preference yields 0 for the user, company or group id, and that value is
            // sent as is.
            paramsMap.put("signInUserId",
                    PreferencesUtil.getLong(context, "userId", 0));// 向参数中设置 当前用户 Id
            paramsMap.put("companyId",
                    PreferencesUtil.getLong(context, "companyId", 0));
            paramsMap.put("groupId",
                    PreferencesUtil.getLong(context, "groupId", 0));
            paramsMap.put("date", hiddenSignInTime.getText().toString());
            paramsMap.put("signInAddress", mapLocationAddress.getText()
                    .toString());
            paramsMap.put("content", editText.getText().toString());
            // Empty when no photo was picked; fileName below is null unless a camera capture was
            // started in this activity's lifetime.
            paramsMap.put("attachmentId", imgFileTxt);
            paramsMap.put("fileName", capturePath);

            JSONObject jsonObject = new JSONObject(paramsMap);
            String methodName = "save";
            String parameterTxt = jsonObject.toString();
            String nameSpace = "urn:http.service.operator.crm.example";
            String servicePath = "/oa-portlet/api/axis/Plugin_OA_SignInService";
            // The status comes straight from WebService.transportCall and is returned unchanged.
            status = WebService.transportCall(context, nameSpace, methodName,
                    servicePath, parameterTxt);
        } catch (Exception e) {
        }

        return status;
    }

    /**
     * Shows a wait dialog, saves off the main thread, then reports the result back on the main
     * thread.
     */
    private class SaveUserAsyncTask extends AsyncTask<Object, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            // The dialog is created once and reused, but create is called before every show.
            if (waitDialog == null) {
                waitDialog = new WaitDialog(SignInActivity.this);
            }
            waitDialog.create("保存中");
            waitDialog.show();
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // Network work must stay off the main thread, so the save runs here.
            return saveSignIn();
        }

        @Override
        protected void onPostExecute(Integer status) {
            waitDialog.dismiss();
            // Status codes with no case here, such as 1 or 5, close the dialog without any
            // message.
            switch (status) {
                case 0: // save success
                    SignInListActivity.httpStatus = 0;// 如果保存成功的话，就更新signInList
                    Toast.makeText(SignInActivity.this, R.string.save_success,
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SignInActivity.this,
                            SignInListActivity.class);
                    startActivity(intent);
                    finish();
                    break;

                case 2: // data error
                    Toast.makeText(SignInActivity.this, R.string.data_error,
                            Toast.LENGTH_SHORT).show();
                    break;

                case 3: // native conn error
                    Toast.makeText(SignInActivity.this,
                            R.string.native_conn_error, Toast.LENGTH_SHORT)
                            .show();
                    break;

                case 4: // server conn error
                    Toast.makeText(SignInActivity.this,
                            R.string.server_conn_error, Toast.LENGTH_SHORT)
                            .show();
                    break;

                case 6: // timeout
                    Toast.makeText(SignInActivity.this,
                            R.string.connect_timeout, Toast.LENGTH_SHORT)
                            .show();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView follows the activity lifecycle: onResume, onPause and onDestroy are
        // forwarded to it.
        bMapView.onResume();
        // Each resume queues another count, in addition to the ones queued by location fixes. They
        // run one at a time in order, so the count shown last is for the latest address.
        counter.execute(runnable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Turns on the my-location layer before fixes start; without it the setMyLocationData
        // calls in the listener would show nothing.
        mBaiduMap.setMyLocationEnabled(true);
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        bMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disables the location layer to match onStart.
        mBaiduMap.setMyLocationEnabled(false);
        mLocationClient.stop();// 如果不退出当前的界面，仍然是在后台进行定位的，所以要在回退的时候关闭定位。
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps capturePath so the camera result can still find its file if the activity is
        // recreated.
        super.onSaveInstanceState(outState);
        outState.putString("capturePath", capturePath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        bMapView.onDestroy();
        // Shutdown stops the executor from taking new counts, while a count already queued may
        // still run.
        counter.shutdown();
    }

    /* ********************Camera业务***************** */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results only when resultCode is RESULT_OK; a cancelled pick leaves the current
        // photo and imgFileTxt unchanged.
        Bitmap mBitmap = null;

        // Both sources require mounted external storage; if it is missing, two toasts appear: this
        // one, then the failure toast below, because the bitmap stays null.
        if (resultCode == RESULT_OK) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // 获取相册图片
                if (requestCode == REQUESTCODE_FROM_PHOTO) {
                    // For a gallery pick, the returned content URI is compressed directly into a
                    // bitmap.
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        mBitmap = ImageCompress.compress(context, selectedImage);
                    }

                } else if (requestCode == REQUESTCODE_FROM_CAMERA && capturePath != null) {
                    File f = new File(capturePath);
                    Uri mUri;
                    try {
                        // The camera writes only a file, so that file is added to MediaStore to
                        // get a content URI that ImageCompress can read. A null result means the
                        // insert failed, and the image then counts as missing.
                        String inserted = MediaStore.Images.Media
                                .insertImage(this.getContentResolver(),
                                        f.getAbsolutePath(), null, null);
                        if (inserted != null) {
                            mUri = Uri.parse(inserted);
                            mBitmap = ImageCompress.compress(context, mUri);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(
                        this,
                        getResources().getString(R.string.SDCard_not_found),
                        Toast.LENGTH_LONG).show();

            }
            // A successful image replaces the camera icon preview and becomes the attachment that
            // saveSignIn sends.
            if (mBitmap != null) {

                imageCamera.setImageBitmap(mBitmap);
                imgFileTxt = ImageCompress.compressBitmapToTxt(mBitmap);
            } else {
                Toast.makeText(context, "获取图片资源失败", Toast.LENGTH_SHORT).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Offers "take photo" and "choose photo" in a bottom menu; the choice is acted on when the
     * menu is dismissed.
     */
    private void showNewsPictureSelect() {
        String[] items = {
                getResources().getString(R.string.get_photo),
                getResources().getString(R.string.choose_photo) };
        // The menu and its listener are built once and then reused on each tap.
        if (bottomMenu == null) {
            bottomMenu = new BottomMenu(context, R.style.DialogMenu);
            bottomMenu.create(items, "");
            bottomMenu
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Item 0 is the camera. Both permissions are only checked here, not
                            // requested, so without them the user sees a toast and nothing starts.
                            if (bottomMenu.getClickItem() == 0) {
                                boolean hasPermission = false;
                                if (PermissionUtil.checkPermission(
                                        SignInActivity.this,
                                        Manifest.permission.CAMERA)
                                        && PermissionUtil
                                                .checkPermission(
                                                        SignInActivity.this,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    hasPermission = true;
                                }
                                if (hasPermission) {
                                    getImageFromCamera();
                                } else {
                                    Toast.makeText(SignInActivity.this.context,
                                            "未获得拍照以及读写SD卡的权限", Toast.LENGTH_SHORT)
                                            .show();
                                }

                            } else if (bottomMenu.getClickItem() == 1) {
                                // Item 1 opens any app that can return an image. Any other click
                                // index, such as dismissing without a choice, does nothing.
                                Intent getImageByalbum = new Intent();
                                getImageByalbum.setType("image/*");
                                getImageByalbum
                                        .setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(getImageByalbum,
                                        REQUESTCODE_FROM_PHOTO);
                            }
                        }
                    });
        }
        bottomMenu.show();
    }

    /**
     * Asks the system camera to write the photo into a temporary file whose path onActivityResult
     * reads back.
     */
    public void getImageFromCamera() {
        /**
         * 调用系统摄像头拍照
         */
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent(
                    "android.media.action.IMAGE_CAPTURE");
            StringBuffer localPath = new StringBuffer("");
            localPath.append(LocalPath.getCameraTemp(context));
            // The file name is the current time in milliseconds plus ".jpg", so each capture gets
            // a new file in the camera temp folder.
            localPath.append(System.currentTimeMillis()).append(".jpg");
            capturePath = localPath.toString();
            // EXTRA_OUTPUT makes the camera save the full-size image to this file.
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(capturePath)));
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(getImageByCamera, REQUESTCODE_FROM_CAMERA);
        } else {
            Toast.makeText(
                    this,
                    getResources().getString(R.string.SDCard_not_found),
                    Toast.LENGTH_LONG).show();
        }
    }

    // 将InputStream转换成Base64字符串
    private String inputStream2String(InputStream in) throws IOException {

        // Reads the whole stream into memory and returns it as a Base64 string.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buf = new byte[1024];

        int len = -1;

        // Copies the stream in 1024-byte chunks until read returns -1 at the end of the stream.
        while ((len = in.read(buf)) != -1) {

            baos.write(buf, 0, len);

        }

        byte[] data = baos.toByteArray();

        // Base64.DEFAULT inserts line breaks into the output. The input stream is closed after
        // encoding, so the caller must not reuse it.
        String file = Base64.encodeToString(data, Base64.DEFAULT);
        // 关闭流，回收资源

        in.close();

        baos.close();

        return file;

    }

    // bitmap转为InputStream
    private InputStream bitmap2IS(Bitmap bm) {

        // Encodes the bitmap as JPEG at quality 100 into memory and wraps the bytes as a stream;
        // the whole image is held in memory.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // 参数100表示最高质量

        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        InputStream sbs = new ByteArrayInputStream(baos.toByteArray());

        return sbs;

    }

    /* **************************获取定位数据，并显示按钮************************** */
    private BDLocationListener bdLocationListener = new BDLocationListener() {
        // 定位请求回调的方法，返回一个定位的结果
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // 构造定位数据对象
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())// 设置定位精度值
                    .latitude(bdLocation.getLatitude())// 设置纬度
                    .longitude(bdLocation.getLongitude()).build();// 设置经度

            // 设置地图数据
            mBaiduMap.setMyLocationData(locData);
            // Centres the map on the first fix only; the my-location data above is still updated
            // on every fix.
            if (isFirstIn) {
                LatLng latLng = new LatLng(bdLocation.getLatitude(),
                        bdLocation.getLongitude());
                MapStatusUpdate msu = MapStatusUpdateFactory
                        .newLatLng(latLng);
                mBaiduMap.animateMapStatus(msu);
                isFirstIn = false;
            }

            // The time is refreshed on every fix, including fixes that have no address.
            setTime();// 执行获取本地时间的方法
            String addr = bdLocation.getAddrStr(); // 获取详细地址信息
            // The variable named country holds the city, and the one named cityCode holds the
            // district.
            String country = bdLocation.getCity();
            String cityCode = bdLocation.getDistrict();
            bdLocation.getFloor(); // 获取室内楼层信息
            String province = bdLocation.getProvince();
            String street = bdLocation.getStreet();
            String streetNumber = bdLocation.getStreetNumber();

            // A null address string counts as a failed fix: failure text is shown and the street
            // is cleared, which blocks submission.
            if (addr == null) {
                signInLocation.setText("获取位置失败！");
                mapLocationStreet.setText("");
                mapLocationAddress.setText("网速较慢，请稍后重试！");
            } else {
                // The street and number appear twice, first as a short label and then at the end
                // of the full address.
                signInLocation.setText(street + streetNumber + "," + province
                        + country + cityCode + street + streetNumber);
                mapLocationStreet.setText(street + streetNumber);
                // This exact string (province, city and district separated by spaces, then street
                // and number) is what saveSignIn submits and what getSignInList compares against
                // each stored signInAddress.
                mapLocationAddress.setText(province + " " + country + " "
                        + cityCode + street + streetNumber);
                signInLonLat.setText(bdLocation.getLatitude() + ","
                        + bdLocation.getLongitude());

                // Each fix with an address queues a new count, so with the 10-second scan span a
                // count runs roughly every 10 seconds while the screen is visible.
                counter.execute(runnable);
            }

        }
    };

    @SuppressLint("SimpleDateFormat")
    private String setDateYM(Date date) {
        // Reduces a date to year and month, so two sign-ins in the same month give equal strings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        String nowdateYM = sdf.format(date);
        return nowdateYM;
    }

    /**
     * Runs on the counter thread. It fetches the user's sign-ins and returns how many fall in the
     * current month at exactly the displayed address; any failure path returns the number
     * collected so far, often 0.
     */
    @SuppressLint("SimpleDateFormat")
    public int getSignInList() {
        // Server dates are parsed with this pattern; a record in another format throws
        // ParseException and is skipped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        List<Map<String, String>> signInListDate = new ArrayList<Map<String, String>>();
        try {
            long companyId = PreferencesUtil.getLong(context, "companyId", 0);
            long signInUserId = PreferencesUtil.getLong(context, "userId", 0);
            String signInDate = setDateYM(new Date());
            String address = mapLocationAddress.getText().toString();
            // The request sends only the company and user ids, and the month and address filtering
            // happens locally below.
            String path = "/ymcrmapi/json/project-data/signIn!getSignInListA";
            StringBuffer params = new StringBuffer("");
            params.append("companyId=" + companyId).append(
                    "&signInUserId=" + signInUserId);
            String jsonString = HttpService.httpGet(context, path,
                    params.toString());
            Log.i("signIns", jsonString);

            // A one-character reply is treated as an error code ("3", "4" or "6" are named below)
            // and leads to a count of 0, as does a backstatus other than 0.
            if (jsonString != null && jsonString.length() > 1) {
                JSONObject jsonObject = new JSONObject(jsonString);
                int backstatus = jsonObject.getInt("backstatus");
                if (backstatus == 0) {
                    if (signInListDate != null) {
                        signInListDate.clear();
                    }

                    JSONArray jsonArray = jsonObject.getJSONArray("signIns");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Map<String, String> mapSignIn = new HashMap<String, String>();
                            JSONObject object = jsonArray.getJSONObject(i);

                            try {
                                String dateString = setDateYM(sdf.parse(object
                                        .getString("signInDate")));
                                String signInAddressString = object
                                        .getString("signInAddress");
                                // Both conditions must hold. A record at the same address from the
                                // previous month is skipped, and so is a record this month whose
                                // address differs by even one character.
                                if (dateString.equals(signInDate)
                                        && address.equals(signInAddressString)) {
                                    mapSignIn.put("signInId",
                                            String.valueOf(object
                                                    .getLong("signInId")));
                                    mapSignIn.put("companyId",
                                            String.valueOf(object
                                                    .getLong("companyId")));
                                    mapSignIn.put("signInUserId",
                                            String.valueOf(object
                                                    .getLong("signInUserId")));
                                    mapSignIn.put("signInDate",
                                            object.getString("signInDate"));
                                    mapSignIn.put("signInAddress",
                                            object.getString("signInAddress"));
                                    mapSignIn.put("content",
                                            object.getString("content"));
                                    mapSignIn.put("attachmentId",
                                            object.getString("attachmentId"));

                                    signInListDate.add(mapSignIn);
                                }

                            } catch (ParseException e) {
                                // A bad date only skips that one record, and the loop goes on.
                                e.printStackTrace();
                            }
                        }

                        Log.i("signIns", "listMaps=" + signInListDate.toString());

                    }
                }
            } else if (jsonString.equals(String.valueOf(3))) {
                // native conn error
            } else if (jsonString.equals(String.valueOf(4))) {
                // server conn error
            } else if (jsonString.equals(String.valueOf(6))) {
                // connect timeout
            }
        } catch (JSONException e) {
            // A JSON error, such as a missing field in one record, ends the whole loop, and the
            // records matched before it are still counted.
            e.printStackTrace();
        }
        // Only the size of the list is used; the maps built above go no further than the log.
        return signInListDate.size();
    }

    /**
     * A single worker runs the queued counts one after another, so two counts never run at the
     * same time.
     */
    private final ExecutorService counter = Executors.newSingleThreadExecutor();

    /**
     * Builds the count label as HTML with the number in large red text, loads the portrait, and
     * posts both to the handler.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            int signIntimes = getSignInList();
            String signInTxt = "<div>本月在这个位置签到<font color='red'>&nbsp;"
                    + "<big>" + signIntimes + "</big>&nbsp;</font>次</div>";

            CharSequence sign = Html.fromHtml(signInTxt);
            String photo = PreferencesUtil.getString(context, "portrait", "0");
            // The portrait is loaded unless the stored value contains "?img_id=0". The default "0"
            // does not contain it, so when no portrait is stored, getUserPortrait is still called
            // with "0".
            if (photo.indexOf("?img_id=0") == -1) {
                bitmap = ImageUtil.getUserPortrait(context, photo);
            }
            // Both messages are sent on every run, even when the bitmap is null.
            handler.obtainMessage(MSG_LIST, sign).sendToTarget();
            handler.obtainMessage(MSG_BITMAP, bitmap).sendToTarget();
        }
    };

}
