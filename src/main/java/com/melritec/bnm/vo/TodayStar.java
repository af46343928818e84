/*
 * Data holder tying a today-star record id to a photo id and that photo's yanzhi value for the day
 * as an int. Values come from the three-argument constructor or the setters; the empty constructor
 * leaves them at 0.
 */
package com.melritec.bnm.vo;

public class TodayStar 
{
	private int todayStarId;
	private int photoId;
	private int todayYanzhi;
	
	public TodayStar(int todayStarId, int photoId, int todayYanzhi)
	{
		super();
		this.todayStarId = todayStarId;
		this.photoId = photoId;
		this.todayYanzhi = todayYanzhi;
	}
	
	public TodayStar()
	{
		
	}
	
	public int getTodayStarId() 
	{
		return todayStarId;
	}
	public void setTodayStarId(int todayStarId)
	{
		this.todayStarId = todayStarId;
	}
	public int getPhotoId()
	{
		return photoId;
	}
	public void setPhotoId(int photoId)
	{
		this.photoId = photoId;
	}
	public int getTodayYanzhi()
	{
		return todayYanzhi;
	}
	public void setTodayYanzhi(int todayYanzhi) 
	{
		this.todayYanzhi = todayYanzhi;
	}


}
