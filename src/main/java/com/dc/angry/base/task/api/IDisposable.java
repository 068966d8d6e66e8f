package com.dc.angry.base.task.api;

/**
 * Handed to an await when it subscribes.
 */
public interface IDisposable {
}
