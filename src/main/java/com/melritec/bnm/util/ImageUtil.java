/*
 * Converts image files and drawables to and from base64 text and byte arrays, and loads images
 * into ImageViews either from a soft-reference map and local files or from a server.
 * lazyLoadImagezq posts an image path to a servlet, then its Handler decodes the base64 reply,
 * shows it, writes the bytes under savePath and caches a soft reference keyed by that full file
 * path. loadLocalImagezq looks up that same key, first in the map and then on disk, and returns
 * false when neither has the image, so a caller can fall back to the network load. bitmap2Drawable
 * is the shared step that wraps every decoded bitmap with the application's resources.
 */
package com.melritec.bnm.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melritec.bnm.baseactivity.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class  ImageUtil {
	//默认的用户头像存储路径，用于延迟加载
	String lazyUserHeadImageDir = Environment.getExternalStorageDirectory() + "/bnm/head";
	//最新美图默认存储路径，用于延迟加载
	String lazyNicePhotoDir = Environment.getExternalStorageDirectory() + "/bnm/nicephoto";

	/**
	 * 将文件转成base64 字符串
	 * 
	 * @param imageFile
	 *            图片文件
	 * @return base64 字符串，出错时返回null
	 */
	public static String imageToString(File imageFile) {
       String imageStr = null;
		try {
			FileInputStream fis = new FileInputStream(imageFile);
			// The whole file is read into one array sized by its length, so the entire image is
			// held in memory at once.
			int size = (int) imageFile.length();
			byte[] buffer = new byte[size];
			fis.read(buffer, 0, size);
			fis.close();
			imageStr = Base64.encodeBytes(buffer);
		} catch (Exception e) {
			e.printStackTrace();
			BNMLog.i("xx", "error message: " + e.getMessage());
			BNMLog.i("xx", "图片转换字符串时出错");
		}
		return imageStr;

	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
	 * thread that has one, such as the UI thread. The reply is handled on that thread.
	 */
	public static void lazyLoadImagezq(String url, final String imageUrl,final int defaultImage, final ImageView imageView, final String savePath,
			final HashMap<String, SoftReference<Drawable>> imageMap) {
		// 后台查找图片，找到图片以后，保存在SD卡中。
		BNMLog.i("fit", "savePath:" + savePath);
		Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				// An arg1 of -1 marks a failed request. The user gets a toast and the view falls
				// back to defaultImage.
				if (msg.arg1 == -1)
				// 表示出现问题
				{
					BNMLog.i("xx", "网络出现错误");
					Toast.makeText(MyApplication.getContext(), "网络出现错误", Toast.LENGTH_SHORT).show();
					imageView.setImageResource(defaultImage);
				} else {
					String returnString = msg.getData().getString("bnm");
					try {
						byte[] imageBit = Base64.decode(returnString);
						// The saved name is the text after the last '|'. For example "a|b|pic.jpg"
						// gives "pic.jpg", and a path with no '|' is used whole because
						// lastIndexOf returns -1.
						String fileName = imageUrl.substring(imageUrl.lastIndexOf("|") + 1);

						Drawable drawable = bitmap2Drawable(BitmapFactory.decodeByteArray(imageBit, 0, imageBit.length), true);
						imageView.setImageDrawable(drawable);
						// Only save paths containing "nicephoto", as lazyNicePhotoDir does, get
						// their height fitted.
						if(savePath.contains("nicephoto")){
							fitHeight(drawable, imageView);
						}
						BNMLog.i("xx", "本地创建文件夹是：" + savePath);
						File fDir = new File(savePath);
						if (!fDir.exists()) {
							// 如果文件夹不存在时自动生成
							if (fDir.mkdirs()) {
								BNMLog.i("xx", "显示穿件成功了啊");
							}
						}
						BNMLog.i("xx", "要保存成的格式： " + savePath + "/" + fileName);
						File frontFile = new File(savePath + "/" + fileName);
						// A name such as "../x.jpg" resolves outside savePath, so the image is
						// still shown but is neither written nor cached.
						if (isInsideDir(fDir, frontFile)) {
							// 创建输出文件器
							FileOutputStream out = new FileOutputStream(frontFile);
							try {
								// 写入文件
								out.write(imageBit);
							} finally {
								// 关闭文件流
								out.close();
							}
							// The key matches the absolute path that loadLocalImagezq later
							// receives, so the next local load is served from the map.
							if (imageMap!=null) {
								imageMap.put(savePath + "/" + fileName, new SoftReference<Drawable>(drawable));
							}
						} else {
							BNMLog.i("xx", "文件名不在保存目录内，不保存：" + fileName);
						}
					} catch (IOException e) {
						e.printStackTrace();
						BNMLog.i("xx", "延迟加载部分：" + e.getMessage());
						imageView.setImageResource(defaultImage);
					} 
				}
			}

		};

		// The literal string "null" means there is no image. No request is sent and the view is
		// left untouched.
		if (!imageUrl.equals("null")) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("imageUrl", imageUrl));
			Utils.sendHttpRequest(url, params, handler);
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the compare. The trailing separator
	 * stops a sibling such as "/bnm/head2/x" from matching base "/bnm/head".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * 本地加载图标，如果加载不到图片，则return false。否则返回true
	 */
	public static boolean loadLocalImagezq(ImageView imageView,String absolutePath,
			int defaultDrawableId,
			HashMap<String, SoftReference<Drawable>> imageMap) {
		BNMLog.i("fit", "absolutePath:" + absolutePath);
		Drawable drawable = null;
		// A soft reference may have been cleared by the garbage collector, so the referent is
		// checked as well. A cleared entry falls through to disk and is overwritten at the put
		// below.
		if (imageMap != null && imageMap.containsKey(absolutePath)
				&& imageMap.get(absolutePath).get() != null) {
			// 如果从hashMap可以直接取出来，那么就直接显示了,被回收的则从本地读
			SoftReference<Drawable> soft = imageMap.get(absolutePath);
			drawable = soft.get();
			imageView.setImageDrawable(drawable);
			BNMLog.i("xx", "加载图片： 从hashmap中加载了");
			
			return true;
		} else {
			// 图片已经加载过了，但是是在本地，在下次打开的时候，从本地读出来
			FileInputStream img;
			try {
				File f = new File(absolutePath);
				if (f.exists()) {
					img = new FileInputStream(f);
				} else {
					// 加载本地图片的时候，图片找不到，直接返回false,进行从网络加载
					imageView.setImageResource(defaultDrawableId);
					return false;
				}

				// The file is copied in 1 KB chunks into a growing buffer and then decoded in one
				// call.
				byte[] buffer = new byte[1024];
				int len = -1;
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				try {
					while ((len = img.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				byte[] data = outStream.toByteArray();
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,data.length);
			
				try {
					img.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The decoded image is cached under the same path key, so repeat loads skip the
				// disk.
				Drawable dd = bitmap2Drawable(bitmap, true);
				imageView.setImageDrawable(dd);
				if (imageMap != null) {
					imageMap.put(absolutePath, new SoftReference<Drawable>(dd));
				}
				BNMLog.i("xx", "加载图片： 通过输入流获得的");
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				imageView.setImageResource(defaultDrawableId);
			}
			return false;
		}
	}

	/**
	 * 图片转成string 图片转Drawable Drawable转图片
	 **/
	public static Drawable bitmap2Drawable(Bitmap bitmap, boolean flag) {
		// Passing Resources lets BitmapDrawable scale for the screen density. flag only gates a
		// log line and never changes the result.
		Resources resources = MyApplication.getContext()
				.getResources();
		Drawable dd = new BitmapDrawable(resources, bitmap);
		if (flag) {
			if (!bitmap.isRecycled()) {
				BNMLog.i("xx", "bitmap is recycled");
			}
		}
		return dd;
	}

	// Drawable转换成byte数组
	public static byte[] drawable2Byte(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable != null) {
			// Non-opaque drawables get ARGB_8888 so that alpha is kept, and opaque ones get the
			// smaller RGB_565. A drawable with no intrinsic size reports -1, which createBitmap
			// rejects.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
							: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			// The initial capacity is an estimate of 4 bytes per pixel, for example 100x50 gives
			// 20000. PNG is lossless, so the quality value of 100 has no effect on it.
			int size = bitmap.getWidth() * bitmap.getHeight() * 4;
			ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] bs = baos.toByteArray();
			// The temporary bitmap is recycled once the PNG bytes are in the array, because
			// nothing else holds it.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			return bs;
		} else {
			return null;
		}

	}

	// byte数组转换成Drawable
	public static Drawable byte2Drawable(byte[] img) {
		// Null input yields a null drawable instead of an attempted decode.
		Drawable dd = null;
		if (img != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
			dd = bitmap2Drawable(bitmap, true);
		}
		return dd;
	}

	public static void fitHeight(Drawable drawable, ImageView imageview) {
	}

	/**
	 * The view keeps its width and gets the height that preserves the image's aspect ratio. For
	 * example, a 1080-wide view and a 540x300 drawable give a scale of 2 and a height of 600.
	 * getWidth is 0 before layout, which would give a height of 0. The new RelativeLayout params
	 * replace any existing ones, so the parent must be a RelativeLayout.
	 */
	public static void fitHeight2(Drawable drawable, ImageView imageview) {

		BNMLog.i("fit", "还是宽度固定，高度自适应了");
		// 4. 计算imageView宽度和图片宽度的缩放比例
		float scale = (float) imageview.getWidth() / drawable.getMinimumWidth();

		// 5. 把计算过的height赋值给imageView
		int frameHeight = (int) (scale * drawable.getMinimumHeight());
		imageview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, frameHeight));
	}

	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;

		// Adding 0.5 rounds to the nearest pixel. For example, 3dp at density 1.5 is 4.5 + 0.5,
		// which gives 5.
		return (int) (dp * density + 0.5f);
	}

	public static void savePic2LocalPath(Bitmap bitmap, String fullPath) {
	}

	/**
	 * 加载图片
	 */
	public static void loadDrawableByURL(String imageUrl, boolean isHeadImage,
												  final ImageView imageview,final boolean isFit) {
		AsyncImageLoader ail = new AsyncImageLoader();
		// The callback runs when the image arrives later. It applies the same setting and fitting
		// as the immediate path below.
		Drawable drawable = ail.loadDrawable(imageUrl, isHeadImage, imageview,new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageSet(Drawable drawable, ImageView imageView) {
				imageView.setImageDrawable(drawable);
				if (isFit) {
					ImageUtil.fitHeight(drawable, imageView);
				}
			}
		});
		
		// A non-null return is shown at once, so no callback is needed for it.
		if (drawable != null) {
			imageview.setImageDrawable(drawable);
			if(isFit){
				fitHeight(drawable, imageview);
			}
		}
	}
}
