/*
 * Holds a User together with a yanzhi ranking String that is stored as given and not parsed here.
 */
package com.melritec.bnm.vo;

/**
 * 个人中心的展示内容
 */
public class SelfCenterInfo {
	private User user;// 用户的信息
	private String yanzhiPaiming;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getYanzhiPaiming() {
		return yanzhiPaiming;
	}

	public void setYanzhiPaiming(String yanzhiPaiming) {
		this.yanzhiPaiming = yanzhiPaiming;
	}
}
