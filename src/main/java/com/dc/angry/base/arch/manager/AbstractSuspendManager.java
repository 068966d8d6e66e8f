/*
 * Declares an empty manager class with no fields or methods.
 */
package com.dc.angry.base.arch.manager;

public class AbstractSuspendManager {

}
