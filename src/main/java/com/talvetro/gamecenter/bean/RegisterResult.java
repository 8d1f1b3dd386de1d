package com.talvetro.gamecenter.bean;

/** The token pair of a new account. */
public class RegisterResult extends LoginResult {
}
