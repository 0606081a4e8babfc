package com.torrorix;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
