/*
 * Helpers for picture files: crop a bitmap to its centred square, write a bitmap as JPEG, and turn
 * a picked image Uri into a file path. A Uri with no readable path is copied into tempPicDir.
 */
package com.melritec.bnm.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 图片处理：裁成正方形，保存为JPEG文件
 */
public class CompressPicUtils {

	/**
	 * 取图片中间的正方形
	 */
	public static Bitmap cut2RECT(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The offsets centre the square: a 400x300 bitmap gives side 300 and a start point of (50,
		// 0).
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
	}

	/**
	 * 保存为JPEG文件，isCompress为true时(拍照的大图)压缩得更小
	 */
	public static boolean saveBitmap(String path, Bitmap bitmap, boolean isCompress) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Quality 60 for large camera shots, 100 otherwise. compress reports whether the write
			// worked, and any exception, such as an unwritable path, is logged and returns false.
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, isCompress ? 60 : 100, out);
			out.close();
			return saved;
		} catch (Exception e) {
			BNMLog.i("xx", "保存图片失败：" + e.getMessage());
			return false;
		}
	}

	/**
	 * 选到的图片的文件路径。没有路径的（如文档选择器给的）先复制到临时文件夹，读不出时该路径没有图片
	 */
	public static String pickedPath(Context ctx, Uri uri) {
		Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// path is null when the cursor is empty or has no DATA column; that sends the Uri on
			// to the copy below.
			String path = cursor.moveToFirst() && column != -1 ? cursor.getString(column) : null;
			cursor.close();
			if (path != null)
				return path;
		}
		String path = GlobalInfo.tempPicDir + "/bnm" + System.currentTimeMillis() + ".jpg";
		try {
			InputStream in = ctx.getContentResolver().openInputStream(uri);
			FileOutputStream out = new FileOutputStream(path);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			BNMLog.i("xx", "读取图片失败：" + e.getMessage());
		}
		return path;
	}
}
