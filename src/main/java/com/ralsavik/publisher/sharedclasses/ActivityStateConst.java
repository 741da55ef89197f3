/*
 * Static visibility flags, one per screen, all starting false; ApplicationDelegate treats the app
 * as having no visible screen only when every flag here, plus the login screen flag, is false.
 */
package com.ralsavik.publisher.sharedclasses;

public class ActivityStateConst {

    public static boolean tabActivity = false;

    public static boolean collateralDetailActivity = false;

    public static boolean bookCategoryActivity = false;

    public static boolean feedbackActivity = false;

    public static boolean libraryCollateralActivity = false;

    public static boolean cloudCollateralActivity = false;

    public static boolean pdfViewerActivity = false;

    public static boolean jumpToActivity = false;

    public static boolean pagesActivity = false;

    public static boolean searchPagesActivity = false;
}
