/*
 * Lets the user choose an icon for one device and saves it as a PNG under a path built from the
 * device's DSN. The user can tap a built-in drawable in the grid, or take a photo or pick a
 * gallery image that a crop activity turns into a square temp file. Either choice is stored in
 * saveSetImageBean and previewed at once. saveImageForDevice decodes that choice on a worker
 * thread, writes it to mSaveImageDir, and reports through mHandler. On success for a built-in
 * icon, the handler also writes its second drawable to mSaveImageDir2.
 */
package com.pelvelin.smarthome.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.fragments.adapters.HHSetImageAdapter;
import com.pelvelin.smarthome.fragments.adapters.HHSetImageAdapter.SetImageBean;
import com.pelvelin.smarthome.fragments.adapters.SelectDeviceType;
import com.sunvalley.sunhome.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The selected bean, the derived file paths and the wait dialog are fields shared between the
 * click, activity-result, worker and handler callbacks.
 */
public class HHSetImageFragment extends HHAppFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String LOG_TAG = "HHSetImageFragment";


    /**
     * Bundle key under which newInstance stores the device DSN for onCreate to read back.
     */
    protected static final String DEVICEDSN = "DEVICEDSN";


    /**
     * onCreateView inflates whatever layout id this holds; the views looked up in initView must
     * exist in it.
     */
    protected int FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_setimage;

    protected View mView;
    protected String mDeviceDSN;
    //fragment
    protected ImageView setImage_iv;
    protected TextView setImage_titletv;
    protected RelativeLayout setimage_camerarl;
    protected GridView setImage_imagegv;
    protected TextView setimage_albumsTv;
    protected TextView setimage_cameraTv;

    protected ImageView setimage_albumsiv;
    protected ImageView setimage_cameraiv;
    /**
     * Request codes 2, 1 and 5 are all distinct, so onActivityResult can tell gallery, camera and
     * crop results apart.
     */
    private int RC_ALBUMS = 2;
    private int RC_CAMERA = 1;

    //RC_ANDROID7=REQUEST_CODE_ANDROID7
    public static int RC_ANDROID7 = 107;
    /**
     * Grid rows map one to one onto this list, so onItemClick can use the clicked position as a
     * list index.
     */
    protected List<SetImageBean> mSetImageList;
    protected HHSetImageAdapter mSetImageAdapter;

    private int RC_ZOOM = 5;
    /**
     * These paths are built in setImageInfo from the save directory and the DSN. mSaveImageDir
     * receives the main icon and mSaveImageDir2 the "_close" variant. The TEMP path is where the
     * crop activity writes.
     */
    protected String mSaveImageDir = "";
    protected String mSaveImageDir2 = "";
    protected String mImageName;
    protected String mImageName2;
    protected String mSaveImagePath;
    protected String suffix = ".png";

    protected String mSaveImageDirTempFile = "";
    /**
     * Set by saveImageForDevice(boolean). When true, the activity is finished after a successful
     * save, and a toast is shown if nothing was selected.
     */
    protected boolean isSaveFinishedActivity = false;

    /**
     * Stays null until the user taps a grid item or completes a crop. saveImageForDevice does
     * nothing but an optional toast while it is null.
     */
    protected SetImageBean saveSetImageBean;


    /**
     * Values of Message.what sent by UploadRunnable and switched on in mHandler.
     */
    protected final int HM_UPLOADSUCCESS = 0;
    protected final int HM_UPLOADFAILED = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Because dispatchMessage is overridden, the two upload codes are routed here before
     * handleMessage or callbacks would run.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case HM_UPLOADSUCCESS:
                    handlerMessageUploadSuccess(msg.obj);
                    break;
                case HM_UPLOADFAILED:
                    handlerMessageUploadFailed();
                    break;
                default:
                    super.dispatchMessage(msg);
                    break;
            }
        }

    };


    /**
     * Same as the one-argument form with a null tag; the handler path also passes null, since
     * sendEmptyMessage leaves msg.obj unset.
     */
    protected void handlerMessageUploadSuccess() {
        handlerMessageUploadSuccess(null);
    }

    /**
     * The dialog is dismissed first, so it closes even when the fragment is detached and the rest
     * is skipped.
     */
    protected void handlerMessageUploadSuccess(Object dataTag) {
        dismissWaitDialog2();
        if (isAdded()) {
            // Only built-in beans carry a non-zero second drawable; the cropped-image bean from
            // selectImageSaveInfo has 0 and skips this step.
            if (saveSetImageBean.getmImageSource2() != 0) {
                InputStream is = getResources().openRawResource(saveSetImageBean.getmImageSource2());
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                closeQuietly(is);
                boolean res = saveBitmap(bitmap, mSaveImageDir2);
                if (res) {
                    obtainImageInfo();
                }
            }
        }
        // Runs whether or not the fragment is still added or the second image was written.
        if (isSaveFinishedActivity) {
            try {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getContext() is passed to the toast as is.
     */
    protected void handlerMessageUploadFailed() {
        dismissWaitDialog2();
        Toast.makeText(getContext(), R.string.deviceDetail_text_uploadIconFailed, Toast.LENGTH_SHORT).show();
    }


    /**
     * Callers should create the fragment here, because onCreate calls getArguments().getString and
     * would throw on a fragment without arguments.
     */
    public static HHSetImageFragment newInstance(String deviceDSN) {
        HHSetImageFragment f = new HHSetImageFragment();
        Bundle args = new Bundle();
        args.putString(DEVICEDSN, deviceDSN);
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // The DSN must be read before setImageInfo, which derives every file name from it.
        mDeviceDSN = getArguments().getString(DEVICEDSN);
        // These three assignments run while mImageName is still unset; setImageInfo recomputes all
        // three paths from the DSN right after.
        mSaveImagePath = OEMInfo.getDeviceImagePath();
        mSaveImageDir = mSaveImagePath + mImageName;
        mSaveImageDir2 = mSaveImagePath + mImageName2;
        mSaveImageDirTempFile = mSaveImagePath + mImageName + "TEMP";
        setImageInfo(mDeviceDSN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run before the two init calls and before the listener line below, since
        // they use the views it looks up.
        mView = inflater.inflate(FRAGMENT_RESOURCE_ID, container, false);
        initView(mView);
        initImageGridView();
        initImageShow();
        setImage_imagegv.setOnItemClickListener(this);
        return mView;
    }


    protected void initView(View mView) {
        setImage_iv = (ImageView) mView.findViewById(R.id.setImage_iv);
        setImage_titletv = (TextView) mView.findViewById(R.id.setImage_titletv);
        setimage_camerarl = (RelativeLayout) mView.findViewById(R.id.setimage_camerarl);
        setImage_imagegv = (GridView) mView.findViewById(R.id.setImage_imagegv);

        setimage_albumsTv = (TextView) mView.findViewById(R.id.setimage_albumsTv);
        setimage_cameraTv = (TextView) mView.findViewById(R.id.setimage_cameraTv);

        setimage_albumsiv = (ImageView) mView.findViewById(R.id.setimage_albumsiv);
        setimage_cameraiv = (ImageView) mView.findViewById(R.id.setimage_cameraiv);

        setimage_albumsTv.setOnClickListener(this);
        setimage_cameraTv.setOnClickListener(this);
        setimage_albumsiv.setOnClickListener(this);
        setimage_cameraiv.setOnClickListener(this);

        // Click listeners are already attached above, so showing these four controls is enough to
        // enable the gallery and camera flows.
        setimage_albumsTv.setVisibility(View.GONE);
        setimage_albumsiv.setVisibility(View.GONE);
        setimage_cameraTv.setVisibility(View.GONE);
        setimage_cameraiv.setVisibility(View.GONE);

    }

    protected void initImageGridView() {
        // The list is filled before the adapter is built, so the adapter starts with every entry.
        mSetImageList = new ArrayList<>();
        initGridViewValue();
        mSetImageAdapter = new HHSetImageAdapter(getContext(), mSetImageList);
        setImage_imagegv.setAdapter(mSetImageAdapter);
    }

    /**
     * Each bean holds a type number and two drawables. The first is shown in the grid and preview
     * and is uploaded by UploadRunnable; the second is written to the "_close" path after a
     * successful upload.
     */
    protected void initGridViewValue() {
        SetImageBean mSetImage;

        mSetImage = new SetImageBean();
        mSetImage.setmImageType(1);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize01);
        mSetImage.setmImageSource2(R.drawable.hh_customelize01_);
        mSetImageList.add(mSetImage);

        mSetImage = new SetImageBean();
        mSetImage.setmImageType(2);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize02);
        mSetImage.setmImageSource2(R.drawable.hh_customelize02_);
        mSetImageList.add(mSetImage);

        mSetImage = new SetImageBean();
        mSetImage.setmImageType(3);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize03);
        mSetImage.setmImageSource2(R.drawable.hh_customelize03_);
        mSetImageList.add(mSetImage);

        mSetImage = new SetImageBean();
        mSetImage.setmImageType(4);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize04);
        mSetImage.setmImageSource2(R.drawable.hh_customelize04_);
        mSetImageList.add(mSetImage);

        mSetImage = new SetImageBean();
        mSetImage.setmImageType(5);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize05);
        mSetImage.setmImageSource2(R.drawable.hh_customelize05_);
        mSetImageList.add(mSetImage);

        mSetImage = new SetImageBean();
        mSetImage.setmImageType(6);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize06);
        mSetImage.setmImageSource2(R.drawable.hh_customelize06_);
        mSetImageList.add(mSetImage);

        mSetImage = new SetImageBean();
        mSetImage.setmImageType(7);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize07);
        mSetImage.setmImageSource2(R.drawable.hh_customelize07_);
        mSetImageList.add(mSetImage);

        mSetImage = new SetImageBean();
        mSetImage.setmImageType(8);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize08);
        mSetImage.setmImageSource2(R.drawable.hh_customelize08_);
        mSetImageList.add(mSetImage);

        mSetImage = new SetImageBean();
        mSetImage.setmImageType(9);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize09);
        mSetImage.setmImageSource2(R.drawable.hh_customelize09_);
        mSetImageList.add(mSetImage);

        mSetImage = new SetImageBean();
        mSetImage.setmImageType(10);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize10);
        mSetImage.setmImageSource2(R.drawable.hh_customelize10_);
        mSetImageList.add(mSetImage);

        mSetImage = new SetImageBean();
        mSetImage.setmImageType(11);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize11);
        mSetImage.setmImageSource2(R.drawable.hh_customelize11_);
        mSetImageList.add(mSetImage);

        mSetImage = new SetImageBean();
        mSetImage.setmImageType(12);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize12);
        mSetImage.setmImageSource2(R.drawable.hh_customelize12_);
        mSetImageList.add(mSetImage);
        // For these two vendor names the list stops at twelve entries; otherwise eight more are
        // added, giving twenty.
        if (OEMInfo.mVendorName.equals("tentenUS") || OEMInfo.mVendorName.equals("tentenCNDev")) {
            return;
        }
        mSetImage = new SetImageBean();
        mSetImage.setmImageType(13);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize13);
        mSetImage.setmImageSource2(R.drawable.hh_customelize13_);
        mSetImageList.add(mSetImage);

        mSetImage = new SetImageBean();
        mSetImage.setmImageType(14);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize14);
        mSetImage.setmImageSource2(R.drawable.hh_customelize14_);
        mSetImageList.add(mSetImage);

        mSetImage = new SetImageBean();
        mSetImage.setmImageType(15);
        mSetImage.setmImageSource2(R.drawable.hh_customelize05);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize15);
        mSetImage.setmImageSource2(R.drawable.hh_customelize15_);
        mSetImageList.add(mSetImage);

        mSetImage = new SetImageBean();
        mSetImage.setmImageType(16);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize16);
        mSetImage.setmImageSource2(R.drawable.hh_customelize16_);
        mSetImageList.add(mSetImage);

        mSetImage = new SetImageBean();
        mSetImage.setmImageType(17);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize17);
        mSetImage.setmImageSource2(R.drawable.hh_customelize17_);
        mSetImageList.add(mSetImage);

        mSetImage = new SetImageBean();
        mSetImage.setmImageType(18);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize18);
        mSetImage.setmImageSource2(R.drawable.hh_customelize18_);
        mSetImageList.add(mSetImage);

        mSetImage = new SetImageBean();
        // The last three entries all carry type 18; only type 0 changes how UploadRunnable
        // decodes, so these still load from their first drawable.
        mSetImage.setmImageType(18);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize_humidifier);
        mSetImage.setmImageSource2(R.drawable.hh_customelize_humidifier_);
        mSetImageList.add(mSetImage);

        mSetImage = new SetImageBean();
        mSetImage.setmImageType(18);
        mSetImage.setmImageName("");
        mSetImage.setmImageSource(R.drawable.hh_customelize_humidifier023);
        mSetImage.setmImageSource2(R.drawable.hh_customelize_humidifier023_);
        mSetImageList.add(mSetImage);

    }


    protected void addSetImage(SetImageBean bean) {
        switch (SelectDeviceType.SDT) {

        }
    }

    protected void initImageShow() {
        // decodeFile returns null when no icon has been saved for this DSN yet, which selects the
        // fallback branch.
        Bitmap deviceIcon = BitmapFactory.decodeFile(mSaveImageDir);
        if (deviceIcon != null) {
            setImage_iv.setImageBitmap(deviceIcon);
        } else {
            // The fallback drawable id comes from SelectDeviceType for its current SDT value.
            int resId = SelectDeviceType.showDeviceIcon(SelectDeviceType.SDT);
            setImage_iv.setImageResource(resId);
        }
        String deviceCnd = SelectDeviceType.showCompleteTips(R.string.CND_text_chooseIcon, getContext());
        setImage_titletv.setText(deviceCnd);//"选择设备图标"
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();


    }


    @Override
    public void onClick(View v) {
        // The text label and the icon of each control share one branch, so both start the same
        // flow.
        if (v.getId() == R.id.setimage_albumsTv || v.getId() == R.id.setimage_albumsiv) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, RC_ALBUMS);

        } else if (v.getId() == R.id.setimage_cameraTv || v.getId() == R.id.setimage_cameraiv) {
            try {
                // VERSION_CODES.M is API 23, so this branch covers API 24 and up. Below it the
                // camera opens without a runtime check.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                    // When the permission is missing, the camera opens later from
                    // onRequestPermissionsResult through gotoCamera.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_ANDROID7);
                    } else {
                        android7Handler();
                    }
                } else {
                    android6Handler();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Camera launch for API 24+, where the output location is passed as a FileProvider content URI
     * together with read and write grants.
     */
    private void android7Handler() {
        try {

            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            String path = OEMInfo.getAPPCameraPath();
            //创建用于保存照片的文件
            File dir = new File(path);
            // onActivityResult rebuilds this same path to find the photo, so the directory and the
            // file name must match there.
            File outputImage = new File(dir, "output_image.jpg");
            // 把文件地址转换成Uri格式
            Uri mOutPutFileUri = getUriForFile(getContext(), outputImage);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
            //此选项设置了返回Uri读取权限，Android 7.0以上
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Exceptions while building the URI or starting the camera are only logged, so the
            // user sees no camera and no message.
            startActivityForResult(intent, RC_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void android6Handler() {
        //实例化Intent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File f = new File(OEMInfo.getAPPCameraPath(), "output_image.jpg");  //保存照片路径
        Uri imgFileUri = getUriForFile(getContext(), f);// 把文件地址转换成Uri格式
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgFileUri);
        // "orientation" and "return-data" are extra keys that a camera app may or may not honour;
        // EXTRA_OUTPUT is the one the result handling relies on.
        intent.putExtra("orientation", 0);   //角度
        intent.putExtra("return-data", true);
        //开启一个带有返回值的Activity，请求码为RC_CAMERA
        startActivityForResult(intent, RC_CAMERA);
    }


    /**
     * Only records and previews the choice; nothing is written until saveImageForDevice runs.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /**
         * 选择项目中已经存在的图像
         */
        saveSetImageBean = this.mSetImageList.get(position);
        setImage_iv.setImageResource(saveSetImageBean.getmImageSource());

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, which leaves the previous selection and preview
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            Log.e(LOG_TAG, "requestCode = " + requestCode);
            // The camera returns no URI here, so the photo is located again at the fixed output
            // path and passed to the crop step only if it exists.
            if (requestCode == RC_CAMERA) {

                File mOutFile = new File(OEMInfo.getAPPCameraPath(), "output_image.jpg");  //保存照片路径

                Log.v(LOG_TAG, "outputImage path " + mOutFile.getAbsolutePath());
                if (mOutFile.exists()) {
                    Log.v(LOG_TAG, "outputImage exist");
                    Uri selectedImage = getUriForFile(getContext(), mOutFile);
                    startPhotoZoom(selectedImage);
                }

            } else if (requestCode == RC_ALBUMS) {
                // The gallery pick returns the chosen image's URI, which goes straight to
                // cropping.
                Uri uri = data.getData();
                startPhotoZoom(uri);
            } else if (requestCode == RC_ZOOM) {
                // 裁剪完成
                selectImageSaveInfo(mSaveImageDirTempFile);
                // Crop output now sits at the TEMP path; the bean built above points there, and
                // the preview is decoded from the same file.
                obtainImageInfo();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a single granted result opens the camera; a denial does nothing.
        if (requestCode == RC_ANDROID7) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoCamera();
            }
        }
    }

    /**
     * 去打开camera
     */
    public void gotoCamera() {
        // Same version split as onClick: API 24+ uses the FileProvider path, and older versions
        // the plain file URI.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
            android7Handler();
        } else {
            android6Handler();
        }
    }


    /**
     * Type 0 tells UploadRunnable to decode from the select path instead of a resource. Zero
     * second drawable makes the success handler skip the "_close" write.
     */
    private void selectImageSaveInfo(String filePath) {
        SetImageBean bean = new SetImageBean();
        bean.setmImageType(0);
        bean.setmImageName("");
        bean.setmImageSource(0);
        bean.setmImageSource2(0);
        bean.setmImageSelectPath(filePath);
        this.saveSetImageBean = bean;
    }


    /**
     * Example: DSN "A1" with save path "/p/" gives "/p/A1", "/p/A1_close" and "/p/A1TEMP".
     */
    protected void setImageInfo(String deviceDSN) {
        mImageName = deviceDSN;
        mImageName2 = deviceDSN + "_close";

        mSaveImageDir = mSaveImagePath + mImageName;
        mSaveImageDir2 = mSaveImagePath + mImageName2;
        mSaveImageDirTempFile = mSaveImagePath + mImageName + "TEMP";
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    protected void startPhotoZoom(Uri uri) {
        try {
            // The TEMP path is recomputed from the current name before each crop, so the crop
            // output and selectImageSaveInfo use the same file.
            mSaveImageDirTempFile = mSaveImagePath + mImageName + "TEMP";
            Intent intent = new Intent("com.android.camera.action.CROP");
            // From API 24 the source may be a content URI, which the crop activity can read only
            // with this grant.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "image/*");
            // crop为true是设置在开启的intent中设置显示的view可以剪裁
            intent.putExtra("crop", "true");

            intent.putExtra("circleCrop", true);
            // aspectX aspectY 是宽高的比例，这里设置正方形
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            intent.putExtra("output", Uri.fromFile(new File(mSaveImageDirTempFile)));
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 1000);
            // Requests a 1000 x 1000 result, matching the 1:1 aspect set above.
            intent.putExtra("outputY", 1000);

            // A device with no activity for this crop action throws here; the catch only logs it,
            // so nothing happens on screen.
            startActivityForResult(intent, RC_ZOOM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Uri getUriForFile(@NonNull Context context, @NonNull File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file);
        }else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    //显示图片
    protected void obtainImageInfo() {          //显示图片
        // Always reads the TEMP crop file, including when called from the success handler.
        Bitmap bitmap = BitmapFactory.decodeFile(mSaveImageDirTempFile);
        setImage_iv.setImageBitmap(bitmap);

    }


    protected void saveImageForDevice() {
        saveImageForDevice(false);
    }

    /**
     * showError also sets isSaveFinishedActivity, so the same flag controls both the
     * empty-selection toast and finishing the activity after success.
     */
    protected void saveImageForDevice(boolean showError) {
        isSaveFinishedActivity = showError;
        if (saveSetImageBean != null) {
            showWaitDialog(null, null);
            // The bean, the handler and the main icon path are captured at this moment; the worker
            // writes to mSaveImageDir as it is now.
            new Thread(new UploadRunnable(saveSetImageBean, mHandler, mSaveImageDir)).start();
        } else {
            //数据为null
            if (isSaveFinishedActivity) {
                //提示选择图标
                Toast.makeText(getContext(), R.string.deviceDetail_MSG_selectIcon, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Inner class, so run() also uses the fragment's getResources, saveBitmap and closeQuietly.
     */
    class UploadRunnable implements Runnable {
        private WeakReference<SetImageBean> mSaveSetImageBeanRef;
        private WeakReference<Handler> mHandlerRef;
        private WeakReference<String> mSaveImageDirRef;

        public UploadRunnable(SetImageBean setImageBean, Handler handler, String saveImageDir) {
            mSaveSetImageBeanRef = new WeakReference<SetImageBean>(setImageBean);
            mHandlerRef = new WeakReference<Handler>(handler);
            mSaveImageDirRef = new WeakReference<String>(saveImageDir);
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            // Type 0 marks an image from the crop flow; every grid entry uses a type from 1 to 18.
            if (mSaveSetImageBeanRef.get().getmImageType() == 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 4 divides each side by four, so a 1000 x 1000 crop decodes to 250 x
                // 250.
                options.inSampleSize = 4;
                bitmap = BitmapFactory.decodeFile(mSaveSetImageBeanRef.get().getmImageSelectPath(), options);
            } else {
                // Grid icons are decoded at full size from their first drawable.
                InputStream is = getResources().openRawResource(mSaveSetImageBeanRef.get().getmImageSource());
                bitmap = BitmapFactory.decodeStream(is);
                closeQuietly(is);
            }
            boolean res = saveBitmap(bitmap, mSaveImageDirRef.get());
            // Success and failure are posted from this thread. HM_UPLOADSUCCESS makes mHandler run
            // handlerMessageUploadSuccess on the handler's thread.
            if (res) {
                mHandlerRef.get().sendEmptyMessage(HM_UPLOADSUCCESS);
            } else {
                mHandlerRef.get().sendEmptyMessage(HM_UPLOADFAILED);
            }
        }

    }

    /**
     * Any existing file is deleted and recreated, and missing parent directories are created.
     * Returns false on an IOException or a null bitmap.
     */
    private boolean saveBitmap(Bitmap bitmap, String saveImageDir) {
        if (bitmap == null) {
            return false;
        }

        try {
            File file = new File(saveImageDir);
            // If the file already exists it is deleted first, so the new image replaces the old
            // one entirely.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } else {
                //删除后重新创建
                file.delete();
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the file in 1024-byte chunks. read returns -1 at end of file, which stops the loop.
     * Errors are only logged, and the caller gets no result.
     */
    public void fileCopy(String oldPath, String newPath) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            int byteread = 0;
            fis = new FileInputStream(new File(oldPath));
            fos = new FileOutputStream(new File(newPath));
            byte[] buffer = new byte[1024];
            while ((byteread = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, byteread);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Close failures are logged and never rethrown, so callers continue decoding or saving.
     */
    private void closeQuietly(InputStream is) {
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * The dialog currently shown, or null; _progressDialogStart holds the time it appeared, in
     * milliseconds.
     */
    public ProgressDialog _progressDialog;
    long _progressDialogStart;

    /**
     * An existing dialog is dismissed first, so at most one is tracked. A null title becomes the
     * "please wait" string.
     */
    public void showWaitDialog(String title, String message) {
        if (_progressDialog != null) {
            dismissWaitDialog();
        }
        if (null == title) {
            title = getString(R.string.App_MSG_pleaseWait);
        }

        ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setTitle(title);
        if (null != message)
            dialog.setMessage(message);
        dialog.setIndeterminate(true);
        // The dialog cannot be cancelled by the user; it closes only through a dismiss call such
        // as dismissWaitDialog2 from the handler.
        dialog.setCancelable(false);
        dialog.setOnCancelListener(null);

        dialog.show();
        _progressDialog = dialog;
        _progressDialogStart = System.currentTimeMillis();
    }


    /**
     * Does nothing when no dialog is showing.
     */
    public void updateDialogText(String msg) {
        if (_progressDialog != null) {
            _progressDialog.setMessage(msg);
        }
    }


    public void updateDialogText(String title, String msg) {
        if (_progressDialog != null) {
            _progressDialog.setTitle(title);
            _progressDialog.setMessage(msg);
        }
    }

    /**
     * Dismiss errors, for example after the window is gone, are logged and swallowed.
     */
    public void dismissWaitDialog2() {
        if (_progressDialog != null) {
            try {
                _progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The fields are cleared even when dismiss threw, so the next showWaitDialog starts fresh.
        _progressDialog = null;
        _progressDialogStart = 0;
    }


}
