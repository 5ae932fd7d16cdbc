/*
 * Shows a full-width bottom dialog offering camera, gallery or cancel; dismissing the dialog
 * finishes the activity, so the two close together. A returned image is decoded to a Bitmap and
 * written as a quality-90 JPEG to the user's local image path, built from UserInfor's register
 * date and login name. That path is then returned to the caller. Cancelled or failed picks and
 * write errors just return, leaving the dialog open with no result set.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.taltetix.btlinker.R;
import com.veltedor.lib.util.XrzUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 选择头像：拍照、从相册选，或取消。选好的图片存成 JPEG，以结果码 100 返回，
 * 附带 "JpgFileName" 为图片路径。
 */
public class SelectPicPopupWindow extends Activity {
	static final int TAKE_PHOTO = 1;
	static final int PICK_PHOTO = 2;
	/**
	 * Result code the caller checks; it differs from RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	static final int RESULT_PICTURE = 100;
	Dialog selectorDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.select_pic_popup, null);
		// 底部对话框，关掉即返回
		selectorDialog = new Dialog(this, R.style.MyDialogStyleBottom);
		selectorDialog.setContentView(view);
		selectorDialog.show();
		selectorDialog.setCanceledOnTouchOutside(true);
		selectorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = selectorDialog.getWindow().getAttributes();
		// Sets the dialog window's width to the full display width.
		lp.width = display.getWidth();
		selectorDialog.getWindow().setAttributes(lp);

		view.findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			}
		});
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectorDialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no intent, leaves the dialog up for another
		// choice.
		if (resultCode != RESULT_OK || data == null)
			return;
		Bitmap bmp = null;
		if (requestCode == TAKE_PHOTO) {
			// 相机不带输出地址时，照片在 "data" 里
			bmp = (Bitmap) data.getParcelableExtra("data");
		} else if (requestCode == PICK_PHOTO && data.getData() != null) {
			// Gallery results are content URIs, so the image is read through the ContentResolver
			// rather than from a file path.
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bmp = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// An undecodable image or an unrecognised request code yields no bitmap, and nothing is
		// saved.
		if (bmp == null)
			return;
		String sPath = XrzUtils.getUserLocalAbsPathUserIamge(UserInfor.sRegistDate, UserInfor.sLoginName);
		File file = new File(sPath);
		// Creates any missing parent directories; the stream then overwrites an existing file at
		// that path.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The result is set before dismissing because dismissal triggers finish, and the result
		// must already be in place by then.
		setResult(RESULT_PICTURE, new Intent().putExtra("JpgFileName", sPath));
		selectorDialog.dismiss();
	}
}
