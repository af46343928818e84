/*
 * Plain data holder for one comment on a photo: its own id, the id of the photo it belongs to, and
 * the author's id and text. It also carries the author's display name and head image URL. An
 * instance is filled either all at once by the six-argument constructor or field by field after
 * the empty constructor; no value is checked.
 */
package com.melritec.bnm.vo;

public class Comment 
{
	private int commentId;
	private int photoId;
	private int commentOwnerId;
	private String commentText;
	
	public String getCommentOwnerHeadUrl() {
		return commentOwnerHeadUrl;
	}
	public void setCommentOwnerHeadUrl(String commentOwnerHeadUrl) {
		this.commentOwnerHeadUrl = commentOwnerHeadUrl;
	}
	public String getCommentOwnerName() {
		return commentOwnerName;
	}
	public void setCommentOwnerName(String commentOwnerName) {
		this.commentOwnerName = commentOwnerName;
	}
	/**
	 * These two fields are declared after their accessors but behave like the others; they stay
	 * null until set.
	 */
	private String commentOwnerHeadUrl;
	private String commentOwnerName;
	
	
    public Comment(int commentId, int photoId, int commentOwnerId, String commentText, String commentOwnerHeadUrl,
		    String commentOwnerName)
	{
		super();
		this.commentId = commentId;
		this.photoId = photoId;
		this.commentOwnerId = commentOwnerId;
		this.commentText = commentText;
		this.commentOwnerHeadUrl = commentOwnerHeadUrl;
		this.commentOwnerName = commentOwnerName;
	}
	
	public Comment()
	{
		super();
	}
	
	public int getCommentId() 
	{
		return commentId;
	}
	public void setCommentId(int commentId) 
	{
		this.commentId = commentId;
	}
	public int getPhotoId() {
		return photoId;
	}
	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}
	public int getCommentOwnerId() {
		return commentOwnerId;
	}
	public void setCommentOwnerId(int commentOwnerId) {
		this.commentOwnerId = commentOwnerId;
	}
	public String getCommentText() {
		return commentText;
	}
	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}
}
