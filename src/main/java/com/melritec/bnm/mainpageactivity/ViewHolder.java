/*
 * Holds a main page row's child views so a recycled row can be rebound without looking them up
 * again.
 */
package com.melritec.bnm.mainpageactivity;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {			
	ImageView userHead_img, comment_img, dianZan_img, nicePhoto_img,userSex_img;
	TextView contentText_tv, userName_tv, yanzhiLabel_tv, yanzhiNum_tv, pinglunLabel_tv, pinglunNum_tv;
}
