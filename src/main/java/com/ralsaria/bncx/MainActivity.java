/*
 * Shows a screen whose button takes a photo with the camera and saves it. On start it asks for
 * camera and storage permissions and shows a dialog if any is refused. Tapping the button creates
 * an empty temp file, builds imageUri for it and hands the file to PhotoUtils.takePicture under
 * PHOTO_REQUEST. When that request returns RESULT_OK, onActivityResult loads the bitmap from
 * imageUri and saves it as face_001.jpg. imageUri is the state carried from the launch to the
 * result.
 */
package com.ralsaria.bncx;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ralsaria.bncx.activity.BaseActivity;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.tackphotos.PhotoUtils;

import java.io.File;
import java.io.IOException;

public class MainActivity extends BaseActivity {
    private static final String TAG = "villa";
    private boolean videoFlag = false;
    /**
     * Request codes match camera results to their launches; 1233 plays the same role for the
     * permission request.
     */
    private static final int PHOTO_REQUEST = 100;
    private static final int VIDEO_REQUEST = 120;
    private Uri imageUri;


    @Override
    protected void onCreate(  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        checkPermissionS();
        Button btn_photo = findViewById(R.id.button2);
        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               takePhoto();
            }
        });
    }

    private void takePhoto() {
            startCamera();
    }

    private void checkPermissionS(){
        // Below API 23 permissions are granted at install time, so there is nothing to request.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int readStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A single missing permission is enough to request all three again; the answer arrives in
        // onRequestPermissionsResult.
        if (cameraPermission != PackageManager.PERMISSION_GRANTED || readStoragePermission!= PackageManager.PERMISSION_GRANTED || writeStoragePermission!= PackageManager.PERMISSION_GRANTED) {
            // 如果不具备权限，就申请
            ActivityCompat
                    .requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1233);
        }
    }
    private void startCamera(){
        try {
            // Photos go under AppUtils.APP_PATH_FACE_PHOTO; mkdirs creates any missing folders and
            // does nothing if they exist.
            File path = new File((AppUtils.APP_PATH_FACE_PHOTO));
            // createTempFile, called next, puts random characters between face_001 and .jpg, so
            // each tap gets a new file; it throws IOException if the folder cannot be written.
            path.mkdirs();
            // 新建一个文件,将相机拍摄的照片保存到该文件
            File newFile = File.createTempFile("face_001", ".jpg",
                    path);
            // 版本号
            int version = Build.VERSION.SDK_INT;
            if (version >= 24) {
                imageUri = FileProvider.getUriForFile(this,
                        this.getPackageName() + ".fileprovider", newFile);
            } else {
                imageUri = Uri.fromFile(newFile);
            }
            //拍摄照片
            PhotoUtils.takePicture(this, PHOTO_REQUEST, newFile);
        } catch (IOException e) {
            // The exception is only logged, so a failed camera start leaves the screen unchanged
            // and imageUri as it was.
            String error = e.getMessage();
            Log.d(TAG, error);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode ==1233) {
            // An empty result array means the request was interrupted, and it is treated like a
            // refusal.
            if (grantResults.length > 0) {
                boolean allAllowed = true;


                // One refused permission is enough to show the dialog.
                for (int r : grantResults) {
                    if (r != PackageManager.PERMISSION_GRANTED ) {
                        allAllowed = false;
                        break;
                    }
                }

                if (!allAllowed) {
                    showPermissionDialog();
                }
            } else {
                showPermissionDialog();
            }
        }
    }

    private void showPermissionDialog() {
        new AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.MainActivity_shouquanshibai)
                .setMessage(R.string.MainActivity_shangweishouquanAPPxiangjiquanxian)
                .setPositiveButton(R.string.MainActivity_queding, null).show();
    }

    /**
     * 录制视频
     */
    private void recordVideo() {
        // 启动拍摄
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
// 设置视频质量
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
// 限制时长
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        // Quality 1 asks for high quality, and the limit is in seconds, so recording stops after
        // 10 seconds.
        startActivityForResult(intent, VIDEO_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // imageUri is set only after startCamera has created a file; the bitmap is read back from
        // it and written out as face_001.jpg.
        if (requestCode == PHOTO_REQUEST && resultCode == RESULT_OK && imageUri != null) {
            Bitmap bitmap = PhotoUtils.getBitmapFromUri(imageUri, this);
            String ok = PhotoUtils.saveBitmapToFile(bitmap,"face_001.jpg");
            System.out.println("最终的照片地址：" + ok);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
