/*
 * Empty abstract supertype; subclasses gain no fields or methods from it.
 */
package com.elnonia.core.base;

public abstract class BaseEntity {
}
