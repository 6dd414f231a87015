package com.elnonia.core.base;

/**
 * Base for the classes that turn raw response strings into app objects. It holds no state; the
 * parsers themselves are static methods of the subclasses.
 */
public class HbCodecBase {
}
