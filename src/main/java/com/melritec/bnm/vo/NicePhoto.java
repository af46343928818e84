/*
 * Serializable data holder for a published photo together with its owner's name, sex and head
 * image URL. Being Serializable, an instance can be stored in a Bundle or Intent.
 * Utils.getNicePhotoFromListByNicePhotoId finds entries by nicePhotoId, so that id is what
 * identifies a photo in lists. The ten-argument constructor fills every field; the empty one
 * leaves ints at 0 and strings null for the setters to fill.
 */
package com.melritec.bnm.vo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialized version id is computed from the class
 * structure and changes when fields change.
 */
public class NicePhoto implements Serializable
{
	private int nicePhotoId;
	private int ownerId;
	private String photoUrl;
	/**
	 * The publish time is kept as an unparsed String.
	 */
	private String publishTime;
	private int photoYanzhi;
	public int getNicePhotoId() {
		return nicePhotoId;
	}
	public void setNicePhotoId(int nicePhotoId) {
		this.nicePhotoId = nicePhotoId;
	}
	public int getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
	public int getPhotoYanzhi() {
		return photoYanzhi;
	}
	public void setPhotoYanzhi(int photoYanzhi) {
		this.photoYanzhi = photoYanzhi;
	}
	public int getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
	public String getContentText() {
		return contentText;
	}
	public void setContentText(String contentText) {
		this.contentText = contentText;
	}
	public String getOwnerHeadImageUrl() {
		return ownerHeadImageUrl;
	}
	public void setOwnerHeadImageUrl(String ownerHeadImageUrl) {
		this.ownerHeadImageUrl = ownerHeadImageUrl;
	}
	public String getOwnerName() {
		return ownerName;
	}
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
	public String getOwnerSex() {
		return ownerSex;
	}
	public void setOwnerSex(String ownerSex) {
		this.ownerSex = ownerSex;
	}
	/**
	 * These fields are declared after their accessors but are ordinary private state like the ones
	 * above.
	 */
	private int commentNum;
	private String contentText;
	private String ownerHeadImageUrl;
	private String ownerName;
	private String ownerSex;
	
	public NicePhoto(int nicePhotoId, int ownerId, String photoUrl,
			String publishTime, int photoYanzhi, int commentNum,
			String contentText, String ownerHeadImageUrl, String ownerName,
			String ownerSex) {
		super();
		this.nicePhotoId = nicePhotoId;
		this.ownerId = ownerId;
		this.photoUrl = photoUrl;
		this.publishTime = publishTime;
		this.photoYanzhi = photoYanzhi;
		this.commentNum = commentNum;
		this.contentText = contentText;
		this.ownerHeadImageUrl = ownerHeadImageUrl;
		this.ownerName = ownerName;
		this.ownerSex = ownerSex;
	}
	public NicePhoto() {
		super();
	}
	
}
