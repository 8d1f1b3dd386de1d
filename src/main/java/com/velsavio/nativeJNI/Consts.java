package com.velsavio.nativeJNI;

/**
 * The base of both builds' GameConsts; each of them declares its own billing intent action names.
 */
public class Consts {

}
