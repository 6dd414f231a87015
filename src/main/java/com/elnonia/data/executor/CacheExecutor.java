/*
 * An empty class with no fields, methods or behavior.
 */
package com.elnonia.data.executor;

public class CacheExecutor {
}
