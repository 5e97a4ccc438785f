/*
 * Shows a share card built from the passed ShareImageBean (avatar, background, name line with ID,
 * tip and QR code) and lets the user save it to the gallery or share it through QQ or WeChat. Each
 * action button goes through checkPermission, which needs storage permissions before it renders
 * rlRoot into a bitmap. handlerShare checks that the target client is installed, writes the bitmap
 * to a JPEG on an io thread, then on the main thread shows a toast, opens the QQ share, or passes
 * the bitmap and path to the SDK share callback and closes. mShareImageLocalUrl carries the file
 * path from the background step to the completion step.
 */
package com.weldatra.share;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.BitmapUtils;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.R;
import com.weldatra.paysdk.Util;
import com.weldatra.paysdk.activity.MCBaseActivity;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.bean.ShareImageBean;
import com.weldatra.paysdk.common.Constant;
import com.weldatra.paysdk.utils.BitmapHelp;
import com.weldatra.paysdk.utils.FileUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.FileNotFoundException;
import java.io.IOException;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * describe：分享界面
 */

public class ShareImageActivity extends MCBaseActivity {

    /**
     * Request code passed to EasyPermissions when storage access is missing.
     */
    public static final int REQUEST_PERMISSION_CODE = 100;
    BitmapUtils bitmapUtils;
    /**
     * Action codes passed from the buttons through checkPermission to handlerShare, which branches
     * on them both in the background save and in onComplete.
     */
    private static final int SAVE_TO_LOCAL = 0;
    private static final int SHARE_TO_QQ = 1;
    private static final int SHARE_TO_WE_CHAT = 2;
    private static final int SHARE_TO_CIRCLE = 3;
    private static final int SHARE_TO_SINA = 4;
    private RelativeLayout rlRoot;
    private Tencent mTencent;
    /**
     * Card data read from the launching Intent; it stays null when the extra is absent, and then
     * the card views are never inflated.
     */
    private ShareImageBean shareImageBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("activity_share_image"));
        Intent intent = getIntent();
        if (intent != null) {
            shareImageBean = (ShareImageBean) intent.getSerializableExtra("shareImageBean");
            initUserInfo(shareImageBean);
        }
        bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
        initView();
    }

    private void initUserInfo(ShareImageBean shareImageBean) {
        if (shareImageBean != null) {
            //加载stub
            ViewStub viewStubUser = findViewById(getId("view_stub_user"));
            // The user views exist only after the stub is inflated, so every lookup below depends
            // on this call; a ViewStub can be inflated only once, so this runs once per onCreate.
            viewStubUser.inflate();
            ImageView ivBg = findViewById(getId("iv_bg"));
            ImageView ivUserIcon = findViewById(getId("iv_user_icon"));
            TextView tvName = findViewById(getId("tv_name"));
            TextView tvTips = findViewById(getId("tv_share_image_tips"));
            ImageView ivQr = findViewById(getId("iv_qr"));
            Glide.with(this).load(shareImageBean.getAvatar()).into(ivUserIcon);
            Glide.with(this).load(shareImageBean.getBg()).into(ivBg);
            // With no nickname, the account name from PersonalCenterModel is used instead; either
            // way the ID goes inside a font tag that Html.fromHtml colours, e.g. nickname Ann and
            // uid_code 42 give "Hi，我是Ann ID:42" with " ID:42" in the tag's colour.
            if (TextUtils.isEmpty(shareImageBean.getNickname())) {
                String nickName = "Hi，我是"+ PersonalCenterModel.getInstance().getAccount() + "<font color='#FFE18500'> ID:" + shareImageBean.getUid_code() + "</font>";
                tvName.setText(Html.fromHtml(nickName));
            } else {
                String nickName = "Hi，我是"+shareImageBean.getNickname() + "<font color='#FFE18500'> ID:" + shareImageBean.getUid_code() + "</font>";
                tvName.setText(Html.fromHtml(nickName));
            }
            tvTips.setText(shareImageBean.getTip());
            String url = shareImageBean.getUrl();
            // An empty URL shows the bundled default QR image; otherwise Util.zxing encodes the
            // URL into a 350 by 350 code in ivQr.
            if (TextUtils.isEmpty(url)) {
                Glide.with(this).load(R.drawable.xcx_qrcode_default).into(ivQr);
            } else {
                Util.zxing(url, ivQr, 350, 350);
            }
        }
    }

    private void initView() {
        mTencent = Tencent.createInstance("THIRD_QQ_APP_ID", this);
        // rlRoot is the view later drawn into the shared bitmap.
        rlRoot = findViewById(getId("rl_root"));
        TextView tvCancel = findViewById(getId("tv_share_image_cancel"));
        TextView tvSave = findViewById(getId("tv_share_image_save"));
        TextView tvQq = findViewById(getId("tv_share_image_qq"));
        TextView tvCircle = findViewById(getId("tv_share_image_circle"));
        TextView tvWeChat = findViewById(getId("tv_share_image_we_chat"));
        // Cancel just closes; save, QQ, WeChat and moments all go through the same permission
        // check with their own action code.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission(SAVE_TO_LOCAL);
            }
        });
        tvCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission(SHARE_TO_CIRCLE);
            }
        });
        tvQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission(SHARE_TO_QQ);
            }
        });
        tvWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission(SHARE_TO_WE_CHAT);
            }
        });
    }

    /**
     * The card is captured and handed on only when both storage permissions are held; otherwise
     * the system prompt is shown with the rationale text and this tap does nothing more.
     */
    private void checkPermission(int type) {
        String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (checkPermissions(perms)) {
            Bitmap bitmap = createViewBitmap(rlRoot);
            handlerShare(bitmap, type);
        } else {
            requestPermission(perms, "示例应用需要存储存储权限来保存图片");
        }
    }

    public boolean checkPermissions(String[] permissions) {
        return EasyPermissions.hasPermissions(getApplicationContext(), permissions);
    }

    public void requestPermission(String[] permissions, String tip) {
        EasyPermissions.requestPermissions(this, tip, REQUEST_PERMISSION_CODE, permissions);
    }

    //生成bitmap
    private Bitmap createViewBitmap(View v) {
        // The height is the sum of rlRoot's direct children's heights, not rlRoot's own height,
        // e.g. children of 800 and 200 px give a 1000 px tall bitmap, while the width comes from
        // v. A total of zero makes createBitmap throw.
        int height = 0;
        int count = rlRoot.getChildCount();
        for (int i = 0; i < count; i++) {
            height += rlRoot.getChildAt(i).getHeight();
        }
        // RGB_565 uses two bytes per pixel and has no alpha, so any area the view leaves
        // transparent stays black.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);// 将 view 画到画布上
        return bitmap;
    }

    /**
     * Path of the last saved JPEG, written on the io thread and read in onComplete on the main
     * thread.
     */
    private String mShareImageLocalUrl;
    private void handlerShare(final Bitmap bitmap, final int type) {
        // Client checks run on the calling thread before any file is written, so a missing QQ or
        // WeChat client stops the action with a toast and nothing is saved.
        if (type == SHARE_TO_QQ) {
            if (!AppUtils.checkAppInstalled(ShareImageActivity.this, "com.tencent.mobileqq")) {
                Toast.makeText(ShareImageActivity.this, "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (type == SHARE_TO_WE_CHAT || type == SHARE_TO_CIRCLE) {
            // The WeChat API object is created and registered with Constant.WXAPPID on every
            // WeChat or moments tap and kept in iwxapi.
            iwxapi = WXAPIFactory.createWXAPI(this, Constant.WXAPPID);
            iwxapi.registerApp(Constant.WXAPPID);
            if (!iwxapi.isWXAppInstalled()) {
                Toast.makeText(ShareImageActivity.this, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Observable<Bitmap> observable = Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
                try {
                    // The file name is the current millisecond count plus .jpg, so separate saves
                    // get separate files under FileUtil.getRootFilePath().
                    String name = System.currentTimeMillis() + ".jpg";
                    String filePath = FileUtil.getRootFilePath() + name;
                    mShareImageLocalUrl = filePath;
                    FileUtil.saveBitmap(filePath, bitmap);
                    // Only the save action adds the file to MediaStore and asks the media scanner
                    // to index it; share actions need only the file on disk.
                    if (type == SAVE_TO_LOCAL) {
                        try {
                            MediaStore.Images.Media.insertImage(getContentResolver(), filePath, name, null);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Once the scan finishes, the returned content URI is broadcast with
                            // ACTION_MEDIA_SCANNER_SCAN_FILE.
                            MediaScannerConnection.scanFile(ShareImageActivity.this, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    mediaScanIntent.setData(uri);
                                    sendBroadcast(mediaScanIntent);
                                }
                            });
                        }
                    }
                    // Completion is the success signal here; no bitmap is emitted.
                    e.onComplete();
                } catch (IOException e2) {
                    // An IOException while saving becomes onError, which shows the save-failed
                    // toast whatever the action type.
                    e.onError(new Throwable());
                    e2.printStackTrace();
                }
            }
        });
        // subscribeOn puts the file work on an io thread and observeOn brings the callbacks back
        // to the main thread, where toasts and finish can run.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Bitmap>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Bitmap bitmap) {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(ShareImageActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                if (type == SAVE_TO_LOCAL) {
                    Toast.makeText(ShareImageActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                } else if (type == SHARE_TO_QQ) {
                    // The QQ share passes the saved file path and req_type 5 to shareToQQ; the
                    // listener ignores every outcome.
                    if (!TextUtils.isEmpty(mShareImageLocalUrl)) {
                        Bundle params = new Bundle();
                        params.putString("imageLocalUrl", mShareImageLocalUrl);
                        params.putInt("req_type", 5);
                        mTencent.shareToQQ(ShareImageActivity.this, params, new IUiListener() {
                            @Override
                            public void onComplete(Object o) {

                            }

                            @Override
                            public void onError(UiError uiError) {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                } else if (type == SHARE_TO_WE_CHAT || type == SHARE_TO_CIRCLE) {
                    // WeChat and moments hand both the captured bitmap and its file path to the
                    // share callback held by the SDK API, then close the activity.
                    MCApiFactory.getMCApi().getmShareCallback().callback(bitmap, mShareImageLocalUrl);
                    finish();
                }
            }
        });
    }

    //微信API
    private IWXAPI iwxapi;

}
