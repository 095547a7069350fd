/*
 * Declares a public class with no fields or methods.
 */
package com.zalbedor.inliuzhou.LoadMoreView;

public class RefreshLayoutUtils {
}
