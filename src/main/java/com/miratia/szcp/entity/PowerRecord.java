/*
 * Serializable holder for one power reading of a charging point. It stores the device code,
 * remaining power, remaining time, charging port and creation time, all as strings. Plain getters
 * and setters expose each field.
 */
package com.miratia.szcp.entity;

import java.io.Serializable;

public class PowerRecord implements Serializable{
	

	/**
	 * 序列化值
	 */
	private static final long serialVersionUID = 7522950438968721675L;
	
	/**
	 * 设备主键id
	 */
	private Integer id;
	
	/**
	 * 点位NM码
	 */
	private String deviceCode;
	
	/**
	 * 剩余电量
	 */
	private String power;
	
	/**
	 * 剩余时长
	 */
	private String syTime;
	
	/**
	 * 数据创建时间
	 */
	private String createTime;
	
	/**
	 * 充电口
	 */
	private String prot;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getSyTime() {
		return syTime;
	}

	public void setSyTime(String syTime) {
		this.syTime = syTime;
	}

	public String getCreatTime() {
		return createTime;
	}

	public void setCreatTime(String creatTime) {
		this.createTime = creatTime;
	}

	public String getProt() {
		return prot;
	}

	public void setProt(String prot) {
		this.prot = prot;
	}

}
