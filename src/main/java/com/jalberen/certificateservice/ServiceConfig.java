/*
 * Fixed build constants for the certificate service: debug logging off, the package name, and the
 * release build type.
 */
package com.jalberen.certificateservice;

/**
 * Definition of application constant
 */
public final class ServiceConfig {

  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.jalberen.certificateservice";
  public static final String BUILD_TYPE = "release";
}
