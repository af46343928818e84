/*
 * Static helpers shared by the app's screens. Network work runs off the caller's thread and always
 * reports back through a Handler message whose bundle key "bnm" holds either the response body or
 * a failure marker. The praise helpers share the static list in GlobalInfo, so isPhotoPraised only
 * reflects ids already stored by addPhoto2PraisedList. Navigation compares a user id against
 * GlobalInfo.user to choose between the caller's own center and another user's center. The rest
 * turn URLs, files, strings and lists into bitmaps, numbers and photo objects.
 */
package com.melritec.bnm.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melritec.bnm.otherusercenter.OtherUserCenterActivity;
import com.melritec.bnm.selfcenter.SelfCenterActivity;
import com.melritec.bnm.vo.NicePhoto;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Utils {
	//基础路径，以后要对接口进行访问都得基于它，而且要加上/！！！。！！！ 可由系统属性 bnm.url 改写
	static final public String url = System.getProperty("bnm.url", "http://203.0.113.10:8080/BNM/");

	/**
	 * Starts the POST on a new thread and returns at once. The caller learns the outcome only from
	 * the Message delivered to handler, which must be non-null because sendMessage runs on every
	 * path.
	 */
	public static void sendHttpRequest(final String url, final List<NameValuePair> params,
			final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Bundle bundle = new Bundle();
				Message msg = new Message();
				BNMLog.i("xx", "1");
				try {
					BNMLog.i("xx", "2");
					HttpClient httpClient = new DefaultHttpClient();
					// Both the connect timeout and the read timeout are 8000 ms, so an unreachable
					// server ends in the failure message instead of blocking the thread
					// indefinitely.
					HttpConnectionParams.setConnectionTimeout(
							httpClient.getParams(), 8000);
					HttpConnectionParams.setSoTimeout(httpClient.getParams(),
							8000);
					HttpPost httppost = new HttpPost(url);
					BNMLog.i("xx", "3");
					// A null params list sends a POST with no body; otherwise the pairs are
					// form-encoded as UTF-8.
					if (params != null) {

						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
								params, HTTP.UTF_8);
						httppost.setEntity(entity);
					}
					BNMLog.i("xx", "4");

					HttpResponse httpResponse = httpClient.execute(httppost);
					BNMLog.i("xx", "5");
					// Only status 200 counts as success: arg1 becomes 1 and "bnm" holds the body
					// decoded as UTF-8. Any other status, including other 2xx codes, sets arg1 to
					// -1 and stores "error".
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(
								httpResponse.getEntity(), HTTP.UTF_8);
						bundle.putSerializable("bnm", result);
						msg.arg1 = 1;
					} else {// 服务器出错，按失败处理
						bundle.putSerializable("bnm", "error");
						BNMLog.i("xx","httpresponse state code: "+httpResponse.getStatusLine().getStatusCode());
						msg.arg1 = -1;
					}
				} catch (Exception e) {
					// Any exception, such as a timeout, an unknown host or an encoding failure,
					// lands here with arg1 -1 and "no net". Receivers can therefore tell a
					// transport failure from a bad status only by that string.
					e.printStackTrace();
					BNMLog.i("xx","7"+e.getMessage());
					bundle.putSerializable("bnm","no net");// 失败时也总有返回内容
					msg.arg1 = -1;
				}
				// Exactly one message is sent per call on every path. It is handled on the thread
				// that owns the handler's Looper.
				msg.setData(bundle);
				handler.sendMessage(msg); 
				long threadID = Thread.currentThread().getId();
				BNMLog.i("threadID", "进程ID：  "+threadID);
			}
		}).start();
	}

	
	
	
	/**
	 * 显示AlertDialog对话框
	 * 
	 * @param dialog 未使用，会根据ctx新建一个对话框
	 */
	public static void showAlertDialog(final AlertDialog.Builder dialog,
			final Context ctx, final String title, final String msgs,
			final boolean cancelable, final String positiveButtonText,
			DialogInterface.OnClickListener listener) {
		// A fresh builder is made from ctx, and show() both creates and displays the dialog. The
		// dialog is not returned, so the caller cannot dismiss it directly.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMessage(msgs);
		builder.setCancelable(cancelable);
		builder.setPositiveButton(positiveButtonText, listener);
		builder.show();
		
	}

	/**
	 * 显示进度圈
	 * 
	 * @param title
	 * @param msgs
	 * @param cancelable
	 */
	public static ProgressDialog showProgressDialog(
			 final Context ctx,final String title, final String msgs,
			final boolean cancelable) {
		
		// The dialog is already showing when it is returned, so the caller must keep this
		// reference to dismiss it when the work finishes.
		ProgressDialog pd = new ProgressDialog(ctx);
		
		BNMLog.i("xx", "progressdialog is created");
		pd.setTitle(title);
		pd.setMessage(msgs);
		pd.setCancelable(cancelable);
		pd.show();
		BNMLog.i("xx","is null?   "+(pd==null));
		return pd;
	}


	/**
	 * 获取屏幕宽度
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		// Reads the default display's metrics in pixels. The value follows the current
		// orientation, so width and height swap when the device rotates.
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}
	
	/**
	 * 获取屏幕高度
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		// Same lookup as getScreenWidth, returning the pixel height instead.
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}

	/**
	 * 判断照片是否已经被赞过
	 * 接口用到了globalinfo里面的 已赞照片List
	 * @param nicePhotoId
	 * @return boolean
	 */
	public static boolean isPhotoPraised(String nicePhotoId) {
		  // Membership test against the shared list in GlobalInfo. An id counts as praised only
		  // after addPhoto2PraisedList has stored the same string.
		  return GlobalInfo.praisedPhotosList.contains(nicePhotoId);
		}
	/**
	 * 点完赞后一定要调用这个函数
	 * @param justPraisedPhotoId
	 * void
	 */
	public static void addPhoto2PraisedList(String justPraisedPhotoId){
		// Adds to the shared list read by isPhotoPraised; until this runs, isPhotoPraised keeps
		// returning false for the photo.
		GlobalInfo.praisedPhotosList.add(justPraisedPhotoId);
	}

	/**
	 * 进入到个人中心或者其他人的中心
	 * @param currentUserId
	 * @param ctx void
	 */
	public static void toCenter(String currentUserId,Context ctx){
		// 需要判断这个userid是不是自己的
		if (currentUserId.equals(""+GlobalInfo.user.getUserId())) {
			// 自己的中心
			Intent intentToSelfCenter = new Intent(ctx, SelfCenterActivity.class);
			// Reached when currentUserId equals the logged-in user's id as text, so "7" matches id
			// 7 but "07" does not. currentUserId must be non-null. The own center is opened with
			// no extras.
			ctx.startActivity(intentToSelfCenter);
		} else {
			Intent intentToOtherUserCenter = new Intent(ctx,
					OtherUserCenterActivity.class);
			Bundle bundleForOtherUserCenter = new Bundle();
			// The other user's center receives the id unchanged, as a String under the key
			// "userid".
			bundleForOtherUserCenter.putString("userid", currentUserId);
			intentToOtherUserCenter.putExtras(bundleForOtherUserCenter);

			ctx.startActivity(intentToOtherUserCenter);
		}
	}
	
	/**
	 * 获取颜值溢出和 颜值排名。输入是一个字符串，4位颜值加上不定长度的排名
	 * @param paimingString
	 * @return
	 */
	public static double[] paiMing(String paimingString){
		// Index 0 holds the first four characters parsed as a number and index 1 holds the rest.
		// For example, "85.2123" gives 85.2 and 123.0. Input must be longer than four characters
		// with both parts numeric, or substring or parseDouble throws.
		double[] i = new double[2];
		String yanzhi = paimingString.substring(0, 4);
		String rank = paimingString.substring(4);
		
		i[0] = Double.parseDouble(yanzhi);
		i[1] = Double.parseDouble(rank);
		
		return i;		
	}
	
	/**
	 * 通过照片的ID从列表中查找照片，找不到返回null
	 * @param nicePhotoList
	 * @param nicePhotoId
	 * @return
	 */
	public static NicePhoto getNicePhotoFromListByNicePhotoId(List<NicePhoto> nicePhotoList,int nicePhotoId){
		// Linear scan that returns the first photo whose id matches. A null list throws; an empty
		// list or no match returns null.
		for (NicePhoto nicePhoto : nicePhotoList) {
			if(nicePhoto.getNicePhotoId()==nicePhotoId){
				return nicePhoto;
			}
		}
		return null;
	}
	
	/**
	 * 获取网络图片，转 Drawable
	 * @param url
	 * @param isSetSize
	 * @return
	 */
	public static Drawable getDrawableFromUrl(String url, boolean isSetSize) {
		Drawable drawable = null;
		// The fetch and decode run synchronously on the calling thread. Any failure, including a
		// bad URL or an undecodable stream, is printed and swallowed, leaving null as the result.
		try {
			URL picUrl = new URL(url);
			URLConnection urls = picUrl.openConnection();
			BitmapFactory.Options ops = new BitmapFactory.Options();
			// With isSetSize the decoder subsamples the image, giving a much smaller bitmap that
			// trades detail for memory.
			if (isSetSize)
				ops.inSampleSize = 10;
			InputStream in = urls.getInputStream();
			drawable = ImageUtil.bitmap2Drawable(BitmapFactory.decodeStream(in, null, ops), true);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}

	/**
	 * 获取本地图片，转换合适的Drawable
	 * @param f
	 */
	private Drawable decodeFile(Context ctx,File f) {
		Drawable drawable = null;
		InputStream is = null;
		try {
			// Decoding takes two passes: the first reads only the image's dimensions, and the
			// second decodes with a sample size chosen from them.
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, o);
			int scale = 1;
			// Doubles scale while one more halving would still leave both sides at 400 or more.
			// For example, 1700x1000 stops at 2 because 1000/2/2 is 250. A size of 0 leaves scale
			// at 1.
			while (o.outWidth / scale / 2 >= 400 && o.outHeight / scale / 2 >= 400) {
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			Bitmap bit = BitmapFactory.decodeStream(is, null, o2);
			// The bitmap is wrapped in an ImageView only to obtain a Drawable from it.
			ImageView iv = new ImageView(ctx);
			iv.setImageBitmap(bit);
			drawable = iv.getDrawable();
		} catch (Exception e) {

		}
		return drawable;
	}
}
