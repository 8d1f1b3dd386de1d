package com.talvetro.gamecenter.bean;

public class RegisterResult {
	public String token;
	public String tokenSecret;
}
