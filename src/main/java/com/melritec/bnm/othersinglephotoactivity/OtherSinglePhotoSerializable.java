/*
 * Bundles a NicePhoto with the owner's head drawable and the photo drawable into one Serializable
 * object, with a plain getter and setter for each of the three.
 */
package com.melritec.bnm.othersinglephotoactivity;

import android.graphics.drawable.Drawable;

import com.melritec.bnm.vo.NicePhoto;

import java.io.Serializable;

public class OtherSinglePhotoSerializable implements Serializable {

	NicePhoto nicephoto;
	Drawable userHeadDrawable;
	Drawable userNicephotoDrawable;

	/**
	 * Stores the three references as given, with no null checks.
	 */
	public OtherSinglePhotoSerializable(NicePhoto nicephoto,
			Drawable userHeadDrawable, Drawable userNicephotoDrawable) {
		super();

		this.nicephoto = nicephoto;
		this.userHeadDrawable = userHeadDrawable;
		this.userNicephotoDrawable = userNicephotoDrawable;
	}

	public NicePhoto getNicephoto() {
		return nicephoto;
	}

	public void setNicephoto(NicePhoto nicephoto) {
		this.nicephoto = nicephoto;
	}

	public Drawable getUserHeadDrawable() {
		return userHeadDrawable;
	}

	public void setUserHeadDrawable(Drawable userHeadDrawable) {
		this.userHeadDrawable = userHeadDrawable;
	}

	public Drawable getUserNicephotoDrawable() {
		return userNicephotoDrawable;
	}

	public void setUserNicephotoDrawable(Drawable userNicephotoDrawable) {
		this.userNicephotoDrawable = userNicephotoDrawable;
	}

}
