/*
 * Holds the constant web-service base URL, the endpoint names used with it and the key under which
 * the device ID is sent, plus one mutable static flag.
 */
package com.ralsavik.lhtuserauthentication.sharedclasses;

public class WebServiceUrlConst {
	
	public final static String base_url = "https://webservice.example/api/index.php/webservice/";
	public static boolean loginActivity =false;
	public final static String authenticate_user_webservice = "authenticateUser";
	public final static String add_user_webservice = "addUser";
	public final static String forget_password_webservice = "forgetPassword";
	public final static String delete_user_webservice = "deleteUser";
	
	
	public final static String deviceId = "device_id";
}
