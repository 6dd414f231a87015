package com.elnonia.core.base;

/**
 * The older combined detail screen's name for {@link UrlConstants}.
 */
public class ApiUrls extends UrlConstants {
}
