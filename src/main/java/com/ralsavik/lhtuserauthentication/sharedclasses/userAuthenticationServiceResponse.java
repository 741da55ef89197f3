/*
 * Enums that map each field of the login, account-creation and forgot-password exchanges to its
 * JSON key. Callers read the key through getTag, as the shared validator does with LOGIN.success
 * and LOGIN.message.
 */
package com.ralsavik.lhtuserauthentication.sharedclasses;

public class userAuthenticationServiceResponse {

	public static enum LOGIN {
		userName("username"), password("password"), success("success"), message("message"), response("response");

		private final String tag;

		public String getTag() {
			return tag;
		}

		/**
		 * Each constant passes its key here, so every tag is fixed for that constant.
		 */
		private LOGIN(String s) {
			tag = s;
		}
	}

	public static enum CREATEACCOUNT {
		userName("username"), emailId("email_id"), password("password"), success("success"), message("message"), houseNo("houseno"), street("street"), city("city"), state("state"), zip("zip"), response("response");

		private final String tag;

		public String getTag() {
			return tag;
		}

		private CREATEACCOUNT(String s) {
			tag = s;
		}
	}

	public static enum FORGETPASSWORD {
		emailId("email_id"), success("success"), message("message"), response("response");

		private final String tag;

		public String getTag() {
			return tag;
		}

		private FORGETPASSWORD(String s) {
			tag = s;
		}
	}
}
