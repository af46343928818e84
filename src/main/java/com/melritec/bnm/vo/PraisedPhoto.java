/*
 * Data holder linking a praise record id to the id of the praised photo and the id of the user who
 * praised it. The empty constructor leaves all three ids at 0 until the setters run.
 */
package com.melritec.bnm.vo;

public class PraisedPhoto 
{
	private int praisedPhotoId;
	private int photoId;
	private int whoPraisedId;
	
	public PraisedPhoto(int praisedPhotoId, int photoId, int whoPraisedId)
	{
		super();
		this.praisedPhotoId = praisedPhotoId;
		this.photoId = photoId;
		this.whoPraisedId = whoPraisedId;
	}
	
	public PraisedPhoto()
	{
		
	}
	
	public int getPraisedPhotoId()
	{
		return praisedPhotoId;
	}
	public void setPraisedPhotoId(int praisedPhotoId)
	{
		this.praisedPhotoId = praisedPhotoId;
	}
	public int getPhotoId()
	{
		return photoId;
	}
	public void setPhotoId(int photoId)
	{
		this.photoId = photoId;
	}
	public int getWhoPraisedId()
	{
		return whoPraisedId;
	}
	public void setWhoPraisedId(int whoPraisedId)
	{
		this.whoPraisedId = whoPraisedId;
	}

}
