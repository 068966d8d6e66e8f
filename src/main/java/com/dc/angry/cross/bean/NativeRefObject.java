/*
 * The id of a referenced object, under a field name that is its JSON key.
 */
package com.dc.angry.cross.bean;

/**
 * 引用的传输形式 {"__ref":id}
 */
public class NativeRefObject {
    public Long __ref;
}
