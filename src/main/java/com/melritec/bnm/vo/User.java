/*
 * A plain bean for a user as parsed from server JSON, which also lives in GlobalInfo.user and the
 * saved preferences. The setters do no checks, so any value the server sends is kept as it is.
 */
package com.melritec.bnm.vo;

public class User 
{
	/**
	 * -1 here in a register reply marks a refused registration.
	 */
	private int userId;
	private String nickName;
	private String phone;
	private String password;
	/**
	 * Stays 0 when no age has been set; the profile completion screen then shows 0.
	 */
	private int age;
	private String sex;
	private int yanzhi;
	private String headImageUrl;

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public int getYanzhi() {
		return yanzhi;
	}
	public void setYanzhi(int yanzhi) {
		this.yanzhi = yanzhi;
	}
	public String getHeadImageUrl() {
		return headImageUrl;
	}
	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}
}
