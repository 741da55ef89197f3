package com.ralsavik.privateerpress;

public final class BuildConfig
{
	public static final boolean	DEBUG	= true;
}
